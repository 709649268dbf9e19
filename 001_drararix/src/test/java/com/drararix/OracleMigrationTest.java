package com.drararix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Oracle job: the stand-in schema ORA_APP migrated into PostgreSQL through MigrationToolkit.run. */
public class OracleMigrationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String migrate(String db, String... args) throws Exception
	{
		String target = TestEnv.freshPgDatabase(db);
		String props = TestEnv.props(tmp.getRoot(), TestEnv.oracleStandIn(), "sa", target);
		String[] all = Arrays.copyOf(args, args.length + 1);
		all[args.length] = "ORA_APP";
		assertEquals(0, TestEnv.migrate(props, all));
		return target;
	}

	@Test
	public void migratesObjectsAndRows() throws Exception
	{
		String pg = migrate("mtk_ora", "-sourcedbtype", "oracle", "-targetdbtype", "postgresql");

		assertEquals(Arrays.asList("departments|3", "emp_documents|3", "employees|4", "sales|5"), TestEnv.rows(pg,
				"SELECT c.relname, (xpath('/row/n/text()', query_to_xml('SELECT count(*) AS n FROM ora_app.' || c.relname, false, true, '')))[1]::text"
				+ " FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE n.nspname = 'ora_app' AND c.relkind IN ('r','p') AND c.relname IN ('departments','emp_documents','employees','sales') ORDER BY 1"));
		assertEquals("line one\ncol A\tcol B\tC:\\temp\\x|2024-05-02 08:15:30.123456|0.3333333333", TestEnv.one(pg,
				"SELECT e2.notes, e1.last_login, e2.commission_pct FROM ora_app.employees e1, ora_app.employees e2 WHERE e1.emp_id = 100 AND e2.emp_id = 102"));
		assertEquals("\\x89504e470d0a1a0a00ff|Curriculum vitae\nAda Lovelace\n", TestEnv.one(pg,
				"SELECT attachment, body FROM ora_app.emp_documents WHERE doc_id = 1"));
		assertEquals(Arrays.asList("departments|pk_departments|p", "departments|uk_departments_name|u",
				"emp_documents|fk_emp_documents_emp|f", "emp_documents|pk_emp_documents|p", "employees|ck_employees_salary|c",
				"employees|ck_employees_status|c", "employees|fk_employees_dept|f", "employees|pk_employees|p",
				"employees|uk_employees_email|u", "sales|pk_sales|p"), TestEnv.rows(pg,
				"SELECT conrelid::regclass::text, conname, contype FROM pg_constraint WHERE connamespace = 'ora_app'::regnamespace"
				+ " AND conrelid::regclass::text NOT LIKE 'ora_app.sales_%' ORDER BY 1, 2").stream().map(r -> r.substring(8)).collect(java.util.stream.Collectors.toList()));
		assertEquals(Arrays.asList("sales_sales_2023|2", "sales_sales_2024|2", "sales_sales_max|1"), TestEnv.rows(pg,
				"SELECT tableoid::regclass::text, count(*) FROM ora_app.sales GROUP BY 1 ORDER BY 1").stream().map(r -> r.substring(8)).collect(java.util.stream.Collectors.toList()));
		assertTrue(TestEnv.rows(pg, "SELECT indexname FROM pg_indexes WHERE schemaname = 'ora_app'").contains("ix_employees_dept"));
		assertEquals("emp_dept_v|emp_seq", TestEnv.one(pg,
				"SELECT (SELECT viewname FROM pg_views WHERE schemaname = 'ora_app'), (SELECT sequencename FROM pg_sequences WHERE schemaname = 'ora_app')"));
	}
}
