/*
 * Checks the exit code and error text that MigrationToolkit.run gives: a malformed command line
 * yields 2 with its message ahead of the usage text, and a link copy into a target without the
 * dblink_ora functions yields 1 with the reason in the log.
 */
package com.drararix;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start: the command line it refuses, and the runs it ends with a clear message. */
public class MigrationToolkitTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.err for a buffer around one run and returns the exit code, a space, then the
	 * captured text, e.g. "2 Unknown option: ...". The finally puts the real stream back even when
	 * run throws.
	 */
	private String run(String... args) throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush, so every write is in the buffer before it is read.
		System.setErr(new PrintStream(out, true));
		try {
			return MigrationToolkit.run(args) + " " + out;
		} finally {
			System.setErr(err);
		}
	}

	@Test
	public void refusesABadCommandLineWithUsage() throws Exception
	{
		String props = TestEnv.props(tmp.getRoot(), "jdbc:h2:mem:none", "sa", null);
		// Every case is matched by prefix, so the trailing usage text may change freely.
		assertTrue(run("-propFile", props).startsWith("2 The schema name is missing.\nUsage:"));
		assertTrue(run("-propFile", props, "-noSuchOption", "S").startsWith("2 Unknown option: -noSuchOption"));
		assertTrue(run("-propFile", props, "-loaderCount", "zero", "S").startsWith("2 Bad value for -loaderCount: zero"));
		assertTrue(run("-propFile", props, "-targetdbtype", "oracle", "S").startsWith("2 Bad database type: oracle"));
	}

	@Test
	public void copyViaDBLinkOraNeedsTheDblinkOraFunctions() throws Exception
	{
		String props = TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", TestEnv.freshPgDatabase("mtk_dblink"));
		String result = TestEnv.migrateLogged(props, "-targetdbtype", "enterprisedb", "-dataOnly", "-copyViaDBLinkOra", "ORA_APP");
		// migrateLogged's result starts with the exit code and a newline, then the log.
		assertTrue(result, result.startsWith("1\n") && result.contains("does not have the dblink_ora functions"));
	}
}
