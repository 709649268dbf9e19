/*
 * Migrates schema ORA_APP into freshly created PostgreSQL databases through MigrationToolkit.run
 * and checks the outcome with catalog and row queries run through TestEnv. The migrate helper
 * creates the target by name, writes a properties file for it, adds the schema name as the last
 * argument and demands exit code 0. Runs expected to fail go through migrateLogged instead, and
 * their result is checked for both the leading code 1 and a log message.
 */
package com.drararix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Oracle job: the stand-in schema ORA_APP migrated into PostgreSQL through MigrationToolkit.run. */
public class OracleMigrationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copies the options into an array one longer and puts ORA_APP last, because the schema name
	 * must end the command line. For example, migrate("x", "-safeMode") runs with -safeMode and
	 * ORA_APP. Returns the target URL for later queries.
	 */
	private String migrate(String db, String... args) throws Exception
	{
		String target = TestEnv.freshPgDatabase(db);
		String[] all = Arrays.copyOf(args, args.length + 1);
		all[args.length] = "ORA_APP";
		assertEquals(0, TestEnv.migrate(props(target), all));
		return target;
	}

	/** The properties file for a freshly loaded stand-in and the target. */
	private String props(String target) throws Exception
	{
		// The source URL is asked of TestEnv again on each call, and the file is written under
		// this test's temporary folder.
		return TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", target);
	}

	@Test
	public void migratesObjectsAndRows() throws Exception
	{
		// Both database types are named here, while other tests leave them out and still expect
		// the same Oracle-to-PostgreSQL result.
		String pg = migrate("mtk_ora", "-sourcedbtype", "oracle", "-targetdbtype", "postgresql");

		// query_to_xml runs one count query per table name and xpath takes n out of its XML, so a
		// single catalog query counts all four tables. Relkind 'p' admits the partitioned SALES.
		assertEquals(Arrays.asList("departments|3", "emp_documents|3", "employees|4", "sales|5"), TestEnv.rows(pg,
				"SELECT c.relname, (xpath('/row/n/text()', query_to_xml('SELECT count(*) AS n FROM ora_app.' || c.relname, false, true, '')))[1]::text"
				+ " FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE n.nspname = 'ora_app' AND c.relkind IN ('r','p') AND c.relname IN ('departments','emp_documents','employees','sales') ORDER BY 1"));
		// The self-join reads two employees in one row. It checks that a newline, tabs and
		// backslashes in notes survive, that fractional seconds keep six digits and that the
		// commission keeps ten decimals.
		assertEquals("line one\ncol A\tcol B\tC:\\temp\\x|2024-05-02 08:15:30.123456|0.3333333333|2021-11-30 13:20:05", TestEnv.one(pg,
				"SELECT e2.notes, e1.last_login, e2.commission_pct, e2.hire_date FROM ora_app.employees e1, ora_app.employees e2 WHERE e1.emp_id = 100 AND e2.emp_id = 102"));
		// The binary column is printed in PostgreSQL's hex form, and the text body keeps its
		// trailing newline.
		assertEquals("\\x89504e470d0a1a0a00ff|Curriculum vitae\nAda Lovelace\n", TestEnv.one(pg,
				"SELECT attachment, body FROM ora_app.emp_documents WHERE doc_id = 1"));
		// The C collation sorts the quoted "Task" before lowercase names. substring(8) strips the
		// eight characters of "ora_app.", and the partitions named sales_ are left out. In
		// contype, p is primary key, u unique, f foreign key and c check.
		assertEquals(Arrays.asList("\"Task\"|Task_PK|p", "departments|pk_departments|p", "departments|uk_departments_name|u",
				"emp_documents|fk_emp_documents_emp|f", "emp_documents|pk_emp_documents|p", "employees|ck_employees_salary|c",
				"employees|ck_employees_status|c", "employees|fk_employees_dept|f", "employees|pk_employees|p",
				"employees|uk_employees_email|u", "sales|pk_sales|p", "task|task_pk|p"), TestEnv.rows(pg,
				"SELECT conrelid::regclass::text, conname, contype FROM pg_constraint WHERE connamespace = 'ora_app'::regnamespace"
				+ " AND conrelid::regclass::text NOT LIKE 'ora_app.sales_%' ORDER BY conrelid::regclass::text COLLATE \"C\", 2").stream().map(r -> r.substring(8)).collect(java.util.stream.Collectors.toList()));
		// Each SALES partition becomes its own table named sales_ plus the partition name. Five
		// rows split 2, 2 and 1 by range.
		assertEquals(Arrays.asList("sales_sales_2023|2", "sales_sales_2024|2", "sales_sales_max|1"), TestEnv.rows(pg,
				"SELECT tableoid::regclass::text, count(*) FROM ora_app.sales GROUP BY 1 ORDER BY 1").stream().map(r -> r.substring(8)).collect(java.util.stream.Collectors.toList()));
		assertTrue(TestEnv.rows(pg, "SELECT indexname FROM pg_indexes WHERE schemaname = 'ora_app'").contains("ix_employees_dept"));
		assertEquals("emp_dept_v|emp_seq", TestEnv.one(pg,
				"SELECT (SELECT viewname FROM pg_views WHERE schemaname = 'ora_app'), (SELECT sequencename FROM pg_sequences WHERE schemaname = 'ora_app')"));
		// The backslashes in both comments stay literal, so the trailing "\" and the "\n" are not
		// turned into anything else.
		assertEquals("Company departments, one folder each under \\|Yearly budget, as in C:\\budget\\n.xls", TestEnv.one(pg,
				"SELECT obj_description('ora_app.departments'::regclass), col_description('ora_app.departments'::regclass, 4)"));
	}

	/** "Task" and "task" are read one after the other on the one loader thread. */
	@Test
	public void tablesOptionTakesTwoNamesThatDifferOnlyInCase() throws Exception
	{
		// The quotes keep the case, so both tables are chosen. Only their tables and primary-key
		// indexes and emp_seq end up in the schema.
		String pg = migrate("mtk_ora_tables", "-tables", "\"Task\",\"task\"");

		assertEquals(Arrays.asList("Task", "Task_PK", "emp_seq", "task", "task_pk"), TestEnv.rows(pg,
				"SELECT relname FROM pg_class WHERE relnamespace = 'ora_app'::regnamespace ORDER BY relname COLLATE \"C\""));
		assertEquals("2|3", TestEnv.one(pg, "SELECT (SELECT count(*) FROM ora_app.\"Task\"), (SELECT count(*) FROM ora_app.task)"));
	}

	/** The fast path truncates; the large-object path (EMP_DOCUMENTS) must as well. */
	@Test
	public void truncLoadReplacesRowsAndRestoresConstraintsAndIndexes() throws Exception
	{
		String pg = migrate("mtk_ora_trunc");
		// Lists constraint definitions, index definitions and user triggers with their enabled
		// flag. Anything that -truncLoad drops or disables and fails to restore then shows up as a
		// difference from before.
		String objects = "SELECT conrelid::regclass || ' ' || pg_get_constraintdef(oid) FROM pg_constraint WHERE connamespace = 'ora_app'::regnamespace"
				+ " UNION ALL SELECT indexdef FROM pg_indexes WHERE schemaname = 'ora_app' UNION ALL SELECT tgname || ' ' || tgenabled::text FROM pg_trigger"
				+ " WHERE NOT tgisinternal ORDER BY 1";
		List<String> before = TestEnv.rows(pg, objects);
		// The first pass truncates; the second also passes -recreateConsts.
		for (String[] args : new String[][] { { "-dataOnly", "-truncLoad", "ORA_APP" }, { "-dataOnly", "-truncLoad", "-recreateConsts", "ORA_APP" } }) {
			// A data-modifying WITH adds department 99 and document 99 in one statement. After the
			// reload they must be gone, leaving departments 10,20,30 and documents 1,2,3, which
			// shows that both the fast path and the large-object path truncated.
			TestEnv.rows(pg, "WITH d AS (INSERT INTO ora_app.departments VALUES (99, 'Old', NULL, NULL) RETURNING 1)"
					+ " INSERT INTO ora_app.emp_documents (doc_id, emp_id) VALUES (99, 100) RETURNING 1");
			assertEquals(0, TestEnv.migrate(props(pg), args));
			assertEquals("10,20,30|1,2,3|4|5|2", TestEnv.one(pg, "SELECT (SELECT string_agg(dept_id::text, ',' ORDER BY dept_id) FROM ora_app.departments),"
					+ " (SELECT string_agg(doc_id::text, ',' ORDER BY doc_id) FROM ora_app.emp_documents), (SELECT count(*) FROM ora_app.employees),"
					+ " (SELECT count(*) FROM ora_app.sales), (SELECT count(*) FROM ora_app.\"Task\")"));
			// The message names the options of the failing pass.
			assertEquals(Arrays.toString(args), before, TestEnv.rows(pg, objects));
		}
	}

	@Test
	public void partitionOptionsOnThePartitionedTable() throws Exception
	{
		// PostgreSQL has no Oracle PARTITION clause: CREATE TABLE SALES fails whole, leaving no unpartitioned table
		String pg = TestEnv.freshPgDatabase("mtk_ora_part");
		String result = TestEnv.migrateLogged(props(pg), "-useOraPartitionSyntax", "ORA_APP");
		assertTrue(result, result.startsWith("1\n") && result.contains("Creating table SALES failed"));
		// A null to_regclass means no SALES table at all. The other five tables remain:
		// departments, employees, emp_documents, "Task" and task.
		assertEquals("null|5", TestEnv.one(pg, "SELECT to_regclass('ora_app.sales'), count(*) FROM pg_tables WHERE schemaname = 'ora_app'"));

		// The same database name is created afresh. With -importPartitionAsTable, SALES is a plain
		// table (relkind r) holding all 5 rows, with no inheritance children.
		pg = migrate("mtk_ora_part", "-importPartitionAsTable", "SALES");
		assertEquals("r|5|0", TestEnv.one(pg, "SELECT relkind, (SELECT count(*) FROM ora_app.sales), (SELECT count(*) FROM pg_inherits)"
				+ " FROM pg_class WHERE oid = 'ora_app.sales'::regclass"));
	}

	/** DEPARTMENTS list-partitioned with only a DEFAULT partition: its trigger sends every row there. */
	@Test
	public void defaultOnlyListPartitionTakesEveryRow() throws Exception
	{
		String src = TestEnv.oracleStandIn();
		try (Connection conn = DriverManager.getConnection(src, "sa", "")) {
			// These catalog rows make DEPARTMENTS look list-partitioned on LOCATION_CODE, with
			// DEPT_ALL as its only partition, a DEFAULT one.
			conn.createStatement().execute("INSERT INTO ALL_PART_TABLES VALUES ('ORA_APP', 'DEPARTMENTS', 'LIST', 'NONE', 1, 1, 0)");
			conn.createStatement().execute("INSERT INTO ALL_PART_KEY_COLUMNS VALUES ('ORA_APP', 'DEPARTMENTS', 'TABLE', 'LOCATION_CODE', 1)");
			conn.createStatement().execute("INSERT INTO ALL_TAB_PARTITIONS VALUES ('ORA_APP', 'DEPARTMENTS', 'NO', 'DEPT_ALL', 'DEFAULT', 1, 'USERS')");
		}
		String pg = TestEnv.freshPgDatabase("mtk_ora_default_part");
		assertEquals(0, TestEnv.migrate(TestEnv.props(tmp.getRoot(), src, "sa", pg), "-tables", "DEPARTMENTS", "ORA_APP"));
		// ONLY counts the partition's own rows, so all 3 departments were routed into it.
		assertEquals("3|3", TestEnv.one(pg, "SELECT (SELECT count(*) FROM ora_app.departments), (SELECT count(*) FROM ONLY ora_app.departments_dept_all)"));
	}

	/** With -fastCopy the loader creates each table; under -exitOnError a table it cannot create ends the migration. */
	@Test
	public void exitOnErrorStopsAtATableTheLoaderCannotCreate() throws Exception
	{
		String pg = TestEnv.freshPgDatabase("mtk_ora_exit");
		// -fastCopy leaves table creation to the loader, and the Oracle partition syntax makes
		// SALES fail there.
		String result = TestEnv.migrateLogged(props(pg), "-fastCopy", "-exitOnError", "-useOraPartitionSyntax", "ORA_APP");
		assertTrue(result, result.startsWith("1\n") && result.contains("Table SALES could not be created"));
		// No constraints and no views means the run stopped before those later steps.
		assertEquals("0|0", TestEnv.one(pg, "SELECT (SELECT count(*) FROM pg_constraint WHERE connamespace = 'ora_app'::regnamespace),"
				+ " (SELECT count(*) FROM pg_views WHERE schemaname = 'ora_app')"));
	}

	/**
	 * A NUL character is replaced as asked; a LATIN1 target rejects the en dash in "Task" row 1: COPY
	 * fails, then the INSERT batch, then that row alone.
	 */
	@Test
	public void valuesTheTargetCannotStore() throws Exception
	{
		try (Connection conn = DriverManager.getConnection(TestEnv.pgUrl("postgres"), "postgres", "")) {
			// FORCE drops the database even while sessions are connected. A LATIN1 encoding
			// different from the template's needs template0.
			conn.createStatement().execute("DROP DATABASE IF EXISTS mtk_ora_latin1 WITH (FORCE)");
			conn.createStatement().execute("CREATE DATABASE mtk_ora_latin1 ENCODING 'LATIN1' LC_COLLATE 'C' LC_CTYPE 'C' TEMPLATE template0");
		}
		String pg = TestEnv.pgUrl("mtk_ora_latin1");
		String src = TestEnv.oracleStandIn();
		try (Connection conn = DriverManager.getConnection(src, "sa", "")) {
			// Appends a NUL to row 1 of task. With -replaceNullChar it arrives as "#", as checked
			// below.
			conn.createStatement().execute("UPDATE ORA_APP.\"task\" SET TITLE = TITLE || CHAR(0) WHERE ID = 1");
		}
		String result = TestEnv.migrateLogged(TestEnv.props(tmp.getRoot(), src, "sa", pg), "-replaceNullChar", "#", "ORA_APP");

		// Only row 2 of "Task" arrived, because row 1's en dash cannot be stored in LATIN1.
		assertEquals(Arrays.asList("2|Review"), TestEnv.rows(pg, "SELECT * FROM ora_app.\"Task\""));
		assertEquals(Arrays.asList("1|call back#", "2|file report", "3|archive"), TestEnv.rows(pg, "SELECT * FROM ora_app.task ORDER BY 1"));
		// The other tables load in full despite the failure.
		assertEquals("3|4|3|5", TestEnv.one(pg, "SELECT (SELECT count(*) FROM ora_app.departments), (SELECT count(*) FROM ora_app.employees),"
				+ " (SELECT count(*) FROM ora_app.emp_documents), (SELECT count(*) FROM ora_app.sales)"));
		// Exit code 1, with both a message for the row and a summary naming the table.
		assertTrue(result, result.startsWith("1\n") && result.contains("Row 1 of table \"Task\" was not loaded")
				&& result.contains("Tables not loaded: ORA_APP.\"Task\""));
	}

	@Test
	public void safeModeAndTwoLoaderThreadsGiveTheSameRows() throws Exception
	{
		// Rows are tagged by table, and sales rows by their partition, so a row landing in another
		// partition also differs.
		String dump = "SELECT 'd', d::text FROM ora_app.departments d UNION ALL SELECT 'e', e::text FROM ora_app.employees e"
				+ " UNION ALL SELECT 'o', o::text FROM ora_app.emp_documents o UNION ALL SELECT tableoid::regclass::text, s::text FROM ora_app.sales s"
				+ " UNION ALL SELECT 'T', t::text FROM ora_app.\"Task\" t UNION ALL SELECT 't', t::text FROM ora_app.task t ORDER BY 1, 2";
		List<String> fast = TestEnv.rows(migrate("mtk_ora_modes"), dump);
		// 20 is 3 + 4 + 3 + 5 + 2 + 3 rows over the six tables.
		assertEquals(20, fast.size());
		// Each run recreates the same database, so every dump reflects that mode alone.
		assertEquals(fast, TestEnv.rows(migrate("mtk_ora_modes", "-safeMode"), dump));
		assertEquals(fast, TestEnv.rows(migrate("mtk_ora_modes", "-loaderCount", "2"), dump));
	}

	@Test
	public void unknownSchemaAndWrongPasswordEndWithAMessage() throws Exception
	{
		String pg = TestEnv.freshPgDatabase("mtk_ora_errors");
		String result = TestEnv.migrateLogged(props(pg), "NO_SUCH_SCHEMA");
		assertTrue(result, result.startsWith("1\n") && result.contains("Schema NO_SUCH_SCHEMA does not exist in the source database."));

		Path props = Paths.get(props(pg));
		// Rewrites the password line in place so the source login fails.
		Files.write(props, new String(Files.readAllBytes(props), "UTF-8").replace("SRC_DB_PASSWORD=", "SRC_DB_PASSWORD=wrong").getBytes("UTF-8"));
		result = TestEnv.migrateLogged(props.toString(), "ORA_APP");
		// The message names the source URL as well as the reason the driver gives.
		assertTrue(result, result.startsWith("1\n") && result.contains("Cannot connect to jdbc:h2:mem:oracle") && result.contains("Wrong user name or password"));
	}
}
