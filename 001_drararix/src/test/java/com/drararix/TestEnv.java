package com.drararix;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * What the end-to-end tests share: the local PostgreSQL that .ci/run starts (PGHOST/PGPORT,
 * user postgres), a fresh database per test, the stand-in source databases, and a properties
 * file for MigrationToolkit.run.
 */
public final class TestEnv
{
	public static final String PG_HOST = System.getenv().getOrDefault("PGHOST", "127.0.0.1");
	public static final String PG_PORT = System.getenv().getOrDefault("PGPORT", "5432");

	private TestEnv() {}

	public static String pgUrl(String database)
	{
		return "jdbc:postgresql://" + PG_HOST + ":" + PG_PORT + "/" + database;
	}

	/** Drops and creates a PostgreSQL database and returns its JDBC URL. */
	public static String freshPgDatabase(String database) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection(pgUrl("postgres"), "postgres", "");
			 Statement stmt = conn.createStatement()) {
			stmt.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
			stmt.execute("CREATE DATABASE " + database);
		}
		return pgUrl(database);
	}

	/** Loads a stand-in script into a new in-memory H2 database that stays open for the JVM. */
	public static String h2StandIn(String name, String mode, String script) throws SQLException, IOException
	{
		String url = "jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", "");
			 Reader in = new FileReader(script)) {
			conn.createStatement().execute("DROP ALL OBJECTS");
			RunScript.execute(conn, in);
		}
		return url;
	}

	public static String oracleStandIn() throws SQLException, IOException
	{
		return h2StandIn("oracle", "Oracle", "stubs/oracle/oracle-standin.sql");
	}

	/** Writes the connection properties file and returns its path. */
	public static String props(File dir, String srcUrl, String srcUser, String targetUrl) throws IOException
	{
		File file = new File(dir, "toolkit.properties");
		try (FileWriter out = new FileWriter(file)) {
			out.write("SRC_DB_URL=" + srcUrl + "\nSRC_DB_USER=" + srcUser + "\nSRC_DB_PASSWORD=\n");
			out.write("TARGET_DB_URL=" + (targetUrl == null ? "" : targetUrl) + "\nTARGET_DB_USER=postgres\nTARGET_DB_PASSWORD=\n");
		}
		return file.getPath();
	}

	/** Runs the toolkit with the properties file first and returns its exit code. */
	public static int migrate(String propFile, String... args)
	{
		String[] all = new String[args.length + 2];
		all[0] = "-propFile";
		all[1] = propFile;
		System.arraycopy(args, 0, all, 2, args.length);
		return MigrationToolkit.run(all);
	}

	/** Runs the toolkit like migrate() and returns the exit code followed by what it logged. */
	public static String migrateLogged(String propFile, String... args)
	{
		java.io.StringWriter log = new java.io.StringWriter();
		org.apache.log4j.WriterAppender appender = new org.apache.log4j.WriterAppender(new org.apache.log4j.SimpleLayout(), log);
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		try {
			return migrate(propFile, args) + "\n" + log;
		} finally {
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
		}
	}

	/** The rows of a query, each row's columns joined with '|'. */
	public static List<String> rows(String url, String sql) throws SQLException
	{
		List<String> rows = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(url, "postgres", "");
			 Statement stmt = conn.createStatement();
			 ResultSet rs = stmt.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= n; i++)
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	public static String one(String url, String sql) throws SQLException
	{
		List<String> rows = rows(url, sql);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
