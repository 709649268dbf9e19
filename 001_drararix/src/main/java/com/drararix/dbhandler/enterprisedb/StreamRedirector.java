/*
 * Copies an input stream into an output stream on its own thread, as NZData does to feed data into
 * nzload's standard input; errorFlag marks a failed read or write.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.Utility;
import com.drararix.common.ErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamRedirector extends Thread {

	InputStream toread = null;
	OutputStream towrite = null;
	boolean errorFlag = false;

	StreamRedirector(InputStream toread, OutputStream towrite) {
		this.toread = toread;
		this.towrite = towrite;
	}

	public void run() {

		try {
			int BUFFER_SIZE = 1024;

			int size = 0;
			byte[] data = new byte[BUFFER_SIZE];

			while ((size = toread.read(data)) > 0) {
				towrite.write(data, 0, size);
				towrite.flush();
			}

		} catch (IOException ioe) {
			Utility.getLogger().error(
					ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ioe.getMessage(), ioe
							.fillInStackTrace());
			errorFlag = true;
		} finally {
			// Closing the output runs even after a failure, so a process reading it sees end of
			// input.
			try {
				towrite.flush();
				towrite.close();
			} catch (IOException ioe) {

			}
		}
	}
}
