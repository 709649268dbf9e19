/*
 * Drains a stream on its own thread, echoing each line to standard output under a prefix;
 * errorFlag turns true on any line of type "error" or on a read failure, so callers join the
 * thread first.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.Utility;
import com.drararix.common.ErrorCodes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread {

	InputStream is;
	String type;
	String messagePrefix;
	boolean errorFlag = false;

	StreamGobbler(InputStream is, String messagePrefix, String type) {

		this.is = is;
		this.type = type;
		this.messagePrefix = messagePrefix;

	}

	public void run() {
		try {

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;

			while ((line = br.readLine()) != null) {
				System.out.println(this.messagePrefix + ">" + line);
				// Only the "error" type flags lines; any other type, such as "out", just echoes
				// them.
				if (type.equals("error"))
					errorFlag = true;
			}

		} catch (IOException ioe) {
			errorFlag = true;
			Utility.getLogger().error(
					ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ioe.getMessage(), ioe
							.fillInStackTrace());
		}
	}
}
