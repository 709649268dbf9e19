package com.drararix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The NPS job: -dataOnly -targetdbtype nps loads the Oracle stand-in's rows through the nzload
 * stand-in (stubs/nzload, put on the PATH by the pom) into tables created beforehand.
 */
public class NpsLoadTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String source, props;

	/** Creates the tables with a PostgreSQL run; department 20 is a row the table rejects. */
	private String tables(String db) throws Exception
	{
		String pg = TestEnv.freshPgDatabase(db);
		source = TestEnv.oracleStandIn();
		props = TestEnv.props(tmp.getRoot(), source, "sa", pg);
		assertEquals(0, TestEnv.migrate(props, "-sourcedbtype", "oracle", "-targetdbtype", "postgresql", "-schemaOnly", "ORA_APP"));
		try (Connection conn = DriverManager.getConnection(pg, "postgres", "");
			 Statement stmt = conn.createStatement()) {
			// the parallel loads must not wait on each other
			stmt.execute("ALTER TABLE ora_app.employees DROP CONSTRAINT fk_employees_dept");
			stmt.execute("ALTER TABLE ora_app.departments ADD CHECK (dept_id <> 20)");
			stmt.execute("ALTER TABLE ora_app.departments SET (fillfactor = 90)"); // storage options, none naming a table
		}
		return pg;
	}

	/** Runs the NPS data load and returns the row counts of -genStats. */
	private Properties load(String db, String nzOptions, String... args) throws Exception
	{
		File stats = new File(tmp.getRoot(), "stats.properties");
		List<String> all = new ArrayList<String>(Arrays.asList("-sourcedbtype", "oracle", "-targetdbtype", "nps", "-dataOnly",
				"-genStats", stats.getPath(), "-nzOptions", "-host " + TestEnv.PG_HOST + " -port " + TestEnv.PG_PORT
				+ " -u postgres -db " + db + " -maxErrors 1 " + nzOptions));
		all.addAll(Arrays.asList(args));
		all.add("ORA_APP");
		assertEquals(0, TestEnv.migrate(props, all.toArray(new String[0])));
		Properties p = new Properties();
		try (Reader in = new FileReader(stats)) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void loadsRowsInParallelAndSubtractsBadRows() throws Exception
	{
		String pg = tables("nz_load");
		Properties stats = load("nz_load", "-outputdir " + tmp.getRoot(), "-loaderCount", "2", "-tables", "DEPARTMENTS,EMPLOYEES,SALES");

		assertEquals("10,30|4|5", TestEnv.one(pg, "SELECT (SELECT string_agg(dept_id::text, ',' ORDER BY dept_id) FROM ora_app.departments),"
				+ " (SELECT count(*) FROM ora_app.employees), (SELECT count(*) FROM ora_app.sales)"));
		assertEquals("t|t|line one\ncol A\tcol B\tC:\\temp\\x|0.3333333333", TestEnv.one(pg,
				"SELECT first_name IS NULL, email IS NULL, notes, commission_pct FROM ora_app.employees WHERE emp_id = 102"));
		assertEquals("2|4|5|11", String.join("|", stats.getProperty("ORA_APP.\"DEPARTMENTS\""),
				stats.getProperty("ORA_APP.\"EMPLOYEES\""), stats.getProperty("ORA_APP.\"SALES\""), stats.getProperty("TOTAL_ROWS")));
	}

	@Test
	public void capsRowsOverSeveralChunksAndReadsAbsoluteLogFile() throws Exception
	{
		String pg = tables("nz_maxrows");
		// about 2.3 MB of employees in 1 MB chunks: the long last rows make the second chunk end on a row
		// that does not fit, and the cap falls inside that chunk, before the next table
		try (Connection conn = DriverManager.getConnection(source, "sa", "");
			 Statement stmt = conn.createStatement()) {
			stmt.execute("INSERT INTO ORA_APP.EMPLOYEES (EMP_ID, LAST_NAME, HIRE_DATE, NOTES, DEPT_ID)"
					+ " SELECT 1000 + X, 'Name' || X, SYSDATE, CASE WHEN X > 26000 THEN REPEAT('n', 200) END, 10 FROM SYSTEM_RANGE(1, 30000)");
		}
		Properties stats = load("nz_maxrows", "-maxRows 25000 -outputdir " + tmp.getRoot() + " -lf " + new File(tmp.getRoot(), "nz.log"),
				"-cpBatchSize", "1", "-tables", "DEPARTMENTS,EMPLOYEES,SALES");

		assertEquals("10,30|25000|5", TestEnv.one(pg, "SELECT (SELECT string_agg(dept_id::text, ',' ORDER BY dept_id) FROM ora_app.departments),"
				+ " (SELECT count(*) FROM ora_app.employees), (SELECT count(*) FROM ora_app.sales)"));
		assertEquals("2|25000|5", String.join("|", stats.getProperty("ORA_APP.\"DEPARTMENTS\""),
				stats.getProperty("ORA_APP.\"EMPLOYEES\""), stats.getProperty("ORA_APP.\"SALES\"")));
	}
}
