package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads table data by running the nzload command and feeding the COPY-format stream to its
 * standard input, rather than copying over JDBC.
 */
public class NZData extends com.drararix.dbhandler.postgresql.Data {

	private Hashtable remoteTableNames = new Hashtable();
	private PreparedStatement psRelOptions = null;
	private static final String sqlRelOptions = "SELECT reloptions FROM pg_catalog.pg_class WHERE oid = ?::pg_catalog.regclass;";
	private long badRecordsCount = 0;
	private int maxRows = 0;

	/**
	 * The constructor just calls the super's constructor
	 */
	public NZData(IMTKConnection conn, int cpBatchSize) {
		super(conn, cpBatchSize);
	}

	public void setTableData(String tableName, InputStream pis,
			char copyDelimiter) throws SQLException, MTKException, IOException, InterruptedException {
		// Reset so that getBadRows reports only this load. It stays 0 when maxerrors is not set or
		// the log cannot be read.
		badRecordsCount = 0;
		List args = new ArrayList();

		args.add("nzload");

		// a copy: loader threads share the options table, and each adds its own -t
		Hashtable options = new Hashtable(MigrationToolkit.getNZOptions());
		String remoteTableName = null;
		if ((remoteTableName = getRemoteTableName(tableName)) != null)
			tableName = remoteTableName;
		options.put("t", tableName);
		// each nzload run caps its own rows: pass only the rows the table still needs
		if (maxRows > 0)
			options.put("maxrows", String.valueOf(maxRows));

		Enumeration keys = options.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object val = options.get(key);
			args.add("-" + key);
			// An option with an empty value is passed as a bare flag. For example, key "db" with
			// value "sales" gives "-db sales", while an empty value gives only "-db".
			if (val != null && ((String) val).length() > 0)
				args.add((String) val);
		}

		ProcessBuilder pb = new ProcessBuilder(args);
		Process p = pb.start();

		// feed the data into nzload's standard input
		StreamRedirector redirect = new StreamRedirector(pis, p.getOutputStream());

		// echo nzload's standard output
		StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "nzload :",
				"out");

		// any output on standard error marks the load as failed
		StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "nzload :",
				"error");

		redirect.start();
		outputGobbler.start();
		errorGobbler.start();


		// Wait for the process, then join the stream threads, so all output has been echoed and
		// the error flags are final before they are checked.
		p.waitFor();

		try {
			outputGobbler.join();
		} catch (InterruptedException e) { }

		try {
			errorGobbler.join();
		} catch (InterruptedException e) { }

		try {
			redirect.join();
		} catch (InterruptedException e) { }

		// The exit code of nzload is not consulted. Failure is judged only by these flags, so any
		// stderr line fails the load.
		if (outputGobbler.errorFlag || errorGobbler.errorFlag || redirect.errorFlag)
			throw new MTKException(
					"setTableData(String, InputStream, char)",
					ErrorCodes.Code.ERR_DATA_LOADING.getKey(),
					"nzload: An error occurred while loading data to NPS server. See log files for more details.");
		else {

			if (options.get("maxerrors") != null) {

				String logFile = null;
				String outputDir = ".";

				if (options.get("lf") != null) {
					logFile = (String) options.get("lf");
				} else if (options.get("db") != null) {
					// Example: table "emp" with db "sales" gives "emp.sales.nzlog" under
					// outputdir, which defaults to the current directory.
					logFile = tableName + "." + options.get("db") + ".nzlog";
				}

				if (options.get("outputdir") != null)
					outputDir = (String) options.get("outputdir");

				String badRecords = "";
				FileReader reader = null;
				BufferedReader br = null;
				// A missing or unreadable log leaves the count at 0 instead of failing the load.
				// This includes the case where neither lf nor db is set, since File then gets a
				// null name and throws NullPointerException. An absolute lf is not under outputdir.
				try {
					File log = new File(logFile);
					reader = new FileReader(log.isAbsolute() ? log : new File(outputDir, logFile));
					br = new BufferedReader(reader);
					String line = null;

					while ((line = br.readLine()) != null) {
						line = line.trim();
						// A log may hold several appended runs. Resetting at each start line keeps
						// only the last run's count.
						if (line.startsWith("Load started at:")) {
							badRecords = "";
							continue;
						}
						
						if (line.startsWith("number of bad records:")) {
							badRecords = line;
						}
					}
					if (badRecords.trim().length() > 0) {
						
						// matches() requires the whole line to match, so "number of bad records:
						// 3" yields 3.
						Pattern badCountPtrn = Pattern.compile("number of bad records:\\s+([0-9]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
						Matcher badCountMatcher = badCountPtrn.matcher(badRecords);
						
						if (badCountMatcher.matches()) {
							badRecordsCount = Long.parseLong(badCountMatcher.group(1));
						}
					}
					br.close();
					reader.close();
				} catch (IOException | RuntimeException exp) {
				}
			}
		}
	}

	public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable, boolean truncate) throws SQLException {
		throw new RuntimeException("Not supported.");
	}

	/**
	 * Reads a "table=..." entry from the relation's reloptions. A found name is cached per table
	 * name. When no name is found, nothing is cached and the lookup repeats on the next call.
	 */
	private String getRemoteTableName(String tableName) throws SQLException {

		String remoteTableName = null;

		if ( (remoteTableName = (String) this.remoteTableNames.get(tableName)) == null) {

			ResultSet rsRelOptions = null;
			try {
				if (psRelOptions == null) {
					psRelOptions = this.conn.getConnection().prepareStatement(
							sqlRelOptions);
				}
				psRelOptions.clearParameters();
				// The ::regclass cast makes the server resolve the name like an SQL identifier,
				// using the search_path.
				psRelOptions.setString(1, tableName);
				rsRelOptions = psRelOptions.executeQuery();

				if(rsRelOptions.next() && rsRelOptions.getArray("reloptions") != null) {
					Array arrRelOptions = rsRelOptions.getArray("reloptions");
					String[] relOptions = (String[]) arrRelOptions
							.getArray();

					for (String relOption : relOptions) {
						if (relOption.toLowerCase().startsWith("table")) {
							// Example: "table=REMOTE_T" gives "REMOTE_T". Any text after a second
							// "=" is dropped.
							remoteTableName = relOption.split("=")[1];
							break;
						}
					}
					if (remoteTableName != null)
						remoteTableNames.put(tableName, remoteTableName);
				}

			} finally {
				if (rsRelOptions != null) {
					rsRelOptions.close();
				}
			}

		}

		return remoteTableName;
	}
	
	/** Sets the rows the table still needs under the maxRows option, for the next load. */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public long getBadRows() {
		return badRecordsCount;
	}
}
