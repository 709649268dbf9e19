package com.drararix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The offline job (ORA_APP written to files and loaded with psql as a user would) and the
 * enterprisedb target on the PostgreSQL stand-in, each checked against an online PostgreSQL run.
 */
public class OfflineAndEdbTargetTest
{
	/** ORA_APP's tables, parents before children (the DDL script holds the foreign keys). */
	private static final String[] TABLES = { "departments", "employees", "sales", "emp_documents" };

	private static List<String> online;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Each table's rows as text, sorted. */
	private static List<String> contents(String url, String schema) throws SQLException
	{
		List<String> all = new ArrayList<String>();
		for (String table : TABLES)
			all.add(TestEnv.one(url, "SELECT string_agg(t::text, ';' ORDER BY t::text) FROM " + schema + "." + table + " t"));
		return all;
	}

	private List<String> online() throws Exception
	{
		if (online == null) {
			String url = TestEnv.freshPgDatabase("off_online");
			assertEquals(0, TestEnv.migrate(TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", url), "-sourcedbtype", "oracle", "ORA_APP"));
			online = contents(url, "ora_app");
		}
		return online;
	}

	private static void psql(File dir, String db, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList("psql", "-X", "-q", "-v", "ON_ERROR_STOP=1",
				"-h", TestEnv.PG_HOST, "-p", TestEnv.PG_PORT, "-U", "postgres", "-d", db));
		cmd.addAll(Arrays.asList(args));
		assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void offlineFilesLoadIntoPostgresAsTheOnlineRun() throws Exception
	{
		String props = TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", null);
		File fast = tmp.newFolder("fast"), safe = tmp.newFolder("safe");
		// -fastCopy first, then the plain command into the same folder: the same script, written afresh
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-offlineMigration", fast.getPath(), "-fastCopy", "ORA_APP"));
		String ddl = read(new File(fast, "mtk_ora_app_ddl.sql"));
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-offlineMigration", fast.getPath(), "-targetdbtype", "postgresql", "ORA_APP"));
		assertEquals(ddl, read(new File(fast, "mtk_ora_app_ddl.sql")));
		String url = TestEnv.freshPgDatabase("off_fast");
		psql(fast, "off_fast", "-f", "mtk_ora_app_ddl.sql");
		for (String table : TABLES)
			if (table.equals("emp_documents")) // large objects: INSERT script
				psql(fast, "off_fast", "-f", "mtk_ora_app_emp_documents_data.sql");
			else
				psql(fast, "off_fast", "-c", "\\copy ora_app." + table + " FROM 'mtk_ora_app_" + table + "_data.cpy'");
		assertEquals(online(), contents(url, "ora_app"));

		// INSERT scripts; the target schema names the DDL and the data file alike. A second run into
		// the same folder starts the single data file afresh: loading it twice over breaks the keys.
		for (int run = 0; run < 2; run++)
			assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-offlineMigration", safe.getPath(), "-safeMode", "-singleDataFile",
					"-targetSchema", "ora_copy", "ORA_APP"));
		url = TestEnv.freshPgDatabase("off_safe");
		psql(safe, "off_safe", "-f", "mtk_ora_copy_ddl.sql", "-f", "mtk_ora_copy_data.sql");
		assertEquals(online(), contents(url, "ora_copy"));
	}

	/** "Task" (2 rows) and "task" (3 rows) differ only in case: each gets its own COPY file and INSERT script. */
	@Test
	public void offlineTablesDifferingInCaseGetTheirOwnFiles() throws Exception
	{
		String props = TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", null);
		File out = tmp.newFolder("case");
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-offlineMigration", out.getPath(), "-tables", "\"Task\",\"task\"", "ORA_APP"));
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-offlineMigration", out.getPath(), "-tables", "\"Task\",\"task\"",
				"-safeMode", "-dataOnly", "ORA_APP"));
		for (String file : new String[] { "Task_data.cpy", "Task_data.sql", "task_data.cpy", "task_data.sql" })
			assertEquals(file, file.startsWith("T") ? 2 : 3, Files.readAllLines(new File(out, "mtk_ora_app_" + file).toPath()).size());
	}

	@Test
	public void enterpriseDBTargetOnPostgres() throws Exception
	{
		String url = TestEnv.freshPgDatabase("off_edb");
		String props = TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", url);
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-schemaOnly", "ORA_APP"));
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-targetdbtype", "enterprisedb", "-dataOnly", "ORA_APP"));
		assertEquals(online(), contents(url, "ora_app"));

		// SQL Server source: its DDL runs on the stand-in, which adds the clob type
		url = TestEnv.freshPgDatabase("off_edb_ss");
		psql(new File("."), "off_edb_ss", "-f", "stubs/edb/edb-catalog.sql");
		props = TestEnv.props(tmp.getRoot(), "jdbc:sqlserver-standin:mem:off_shop;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;"
				+ "CASE_INSENSITIVE_IDENTIFIERS=TRUE;SCHEMA_SEARCH_PATH=sys;DB_CLOSE_DELAY=-1;SCRIPT=stubs/sqlserver/sqlserver-standin.sql", "sa", url);
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "sqlserver", "-targetdbtype", "enterprisedb", "sales"));
		assertEquals("clob|2|Prefers letters", TestEnv.one(url, "SELECT pg_typeof(notes), customer_id, notes FROM sales.customers WHERE notes IS NOT NULL"));
	}

	@Test
	public void enterpriseDBScriptFromOracleSource() throws Exception
	{
		// the real server's own syntax, which PostgreSQL cannot parse: checked as text
		File out = tmp.newFolder("edb");
		assertEquals(0, TestEnv.migrate(TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", null), "-sourcedbtype", "oracle",
				"-offlineMigration", out.getPath(), "-targetdbtype", "enterprisedb", "-schemaOnly", "ORA_APP"));
		String ddl = read(new File(out, "mtk_ora_app_ddl.sql"));
		assertTrue(ddl, ddl.contains("    REGION VARCHAR2(10)\n)\nPARTITION BY RANGE (SALE_DATE)\n") && !ddl.contains("INHERITS")
				&& ddl.contains("    PARTITION SALES_MAX VALUES LESS THAN (MAXVALUE)\n);\n;\nCOMMENT ON TABLE ora_app.SALES IS"));
		assertTrue(ddl, ddl.contains("CREATE OR REPLACE TRIGGER EMPLOYEES_BIR\nBEFORE INSERT ON ORA_APP.EMPLOYEES\nFOR EACH ROW\n"
				+ "WHEN (NEW.EMP_ID IS NULL)\nBEGIN\n"));
		assertTrue(ddl, ddl.contains("CREATE OR REPLACE PROCEDURE raise_salary (p_emp_id IN NUMBER, p_pct IN NUMBER) AS\n"));
	}
}
