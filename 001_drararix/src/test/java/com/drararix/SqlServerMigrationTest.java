package com.drararix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SQL Server job: the stand-in's schema sales migrated into PostgreSQL (and EnterpriseDB's stand-in) through MigrationToolkit.run. */
public class SqlServerMigrationTest
{
	private static final String SOURCE = "jdbc:sqlserver-standin:mem:mss;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;"
			+ "CASE_INSENSITIVE_IDENTIFIERS=TRUE;SCHEMA_SEARCH_PATH=sys;DB_CLOSE_DELAY=-1;SCRIPT=stubs/sqlserver/sqlserver-standin.sql";
	/**
	 * One row of four counts, which TestEnv.one joins with '|'; a full migration gives 3|3|3|2.
	 */
	private static final String COUNTS = "SELECT (SELECT count(*) FROM sales.customers), (SELECT count(*) FROM sales.orders),"
			+ " (SELECT count(*) FROM sales.order_lines), (SELECT count(*) FROM sales.products)";

	/**
	 * Every run writes toolkit.properties into this one folder and overwrites the file of the
	 * previous run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String pg;
	private static int exitCode;

	/**
	 * Puts the extra flags first, then the five fixed arguments with the schema last. For example,
	 * run(vat, "sales", "-viewsAsTables") passes -viewsAsTables -sourcedbtype sqlserver
	 * -targetdbtype postgresql sales, and TestEnv.migrate puts -propFile in front. A target URL
	 * containing "edb", such as the one for mss_edb, selects enterprisedb.
	 */
	private static int run(String target, String schema, String... args) throws Exception
	{
		// copyOf pads the array with five nulls, which the arraycopy below overwrites.
		String[] all = Arrays.copyOf(args, args.length + 5);
		System.arraycopy(new String[] { "-sourcedbtype", "sqlserver", "-targetdbtype", target.contains("edb") ? "enterprisedb" : "postgresql", schema },
				0, all, args.length, 5);
		return TestEnv.migrate(TestEnv.props(tmp.getRoot(), SOURCE, "sa", target), all);
	}

	@BeforeClass
	public static void migrate() throws Exception
	{
		pg = TestEnv.freshPgDatabase("mss_pg");
		// The exit code is stored rather than asserted, so a failed migration shows up in
		// migratesObjectsAndRows and not as a setup error.
		exitCode = run(pg, "sales");
	}

	@Test
	public void migratesObjectsAndRows() throws Exception
	{
		assertEquals(0, exitCode);
		assertEquals("3|3|3|2", TestEnv.one(pg, COUNTS));
		// Each row gives table.column, the formatted type and the default expression, or '' when
		// there is none. Identity columns come back with nextval defaults on sequences the toolkit
		// created.
		assertEquals(Arrays.asList("customers.active|boolean|true", "customers.created|timestamp without time zone|CURRENT_TIMESTAMP",
				"customers.customer_id|integer|nextval('sales.customers_customer_id_seq'::regclass)", "customers.notes|text|", "order_lines.attachment|bytea|",
				"orders.order_id|bigint|nextval('sales.orders_order_id_seq'::regclass)", "orders.ref|uuid|gen_random_uuid()", "orders.total|numeric(19,4)|0",
				"products.product_id|bigint|nextval('sales.products_product_id_seq'::regclass)"), TestEnv.rows(pg,
				"SELECT c.relname || '.' || a.attname, format_type(a.atttypid, a.atttypmod), coalesce(pg_get_expr(d.adbin, d.adrelid), '')"
				+ " FROM pg_attribute a JOIN pg_class c ON c.oid = a.attrelid LEFT JOIN pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum"
				+ " WHERE c.relnamespace = 'sales'::regnamespace AND c.relname || '.' || a.attname IN ('customers.customer_id', 'customers.active',"
				+ " 'customers.created', 'customers.notes', 'orders.order_id', 'orders.total', 'orders.ref', 'order_lines.attachment', 'products.product_id')"
				+ " ORDER BY 1"));
		// One row from a cross join of three single-row filters. The JDBC driver prints the
		// boolean as f and the bytea in \x hex form.
		assertEquals("Björn Ek|f|Prefers letters|a3bb189e-8bf9-3888-9912-ace4e6543002|\\x89504e470d0a1a0a", TestEnv.one(pg,
				"SELECT c.name, c.active, c.notes, o.ref, l.attachment FROM sales.customers c, sales.orders o, sales.order_lines l"
				+ " WHERE c.customer_id = 2 AND o.order_id = 3 AND l.line_no = 2"));
		// conrelid::regclass::text is qualified as sales.customers because sales is not on the
		// search path, so substring(6) drops the six characters "sales.".
		assertEquals(Arrays.asList("customers|pk_customers|p", "customers|uq_customers_email|u", "order_lines|ck_order_lines_qty|c",
				"order_lines|fk_order_lines_orders|f", "order_lines|pk_order_lines|p", "orders|ck_orders_total|c", "orders|fk_orders_customers|f",
				"orders|pk_orders|p", "products|ck_products_name|c", "products|ck_products_weight|c", "products|pk_products|p"), TestEnv.rows(pg,
				"SELECT conrelid::regclass::text, conname, contype FROM pg_constraint WHERE connamespace = 'sales'::regnamespace ORDER BY 1, 2")
				.stream().map(r -> r.substring(6)).collect(java.util.stream.Collectors.toList()));
		// Skips indexes whose names start with pk or uq, which back the primary-key and unique
		// constraints checked above.
		assertEquals(Arrays.asList("ix_order_lines_product", "ix_orders_customer", "ux_orders_ref"), TestEnv.rows(pg,
				"SELECT indexname FROM pg_indexes WHERE schemaname = 'sales' AND indexname NOT LIKE 'pk%' AND indexname NOT LIKE 'uq%' ORDER BY 1"));
		// t.* then a.*: customer 1's id, name and total, then order 1's id and amount.
		assertEquals(Arrays.asList("1|Ada Lovelace|155.5000|1|120.50"), TestEnv.rows(pg,
				"SELECT t.*, a.* FROM sales.v_customer_totals t, sales.v_order_amounts a WHERE t.customer_id = 1 AND a.order_id = 1"));
	}

	/** Check constraints of a table without column 1 and table-level ones, ON DELETE SET NULL, INCLUDE columns. */
	@Test
	public void keepsConstraintsAndIndexesAsDefined() throws Exception
	{
		assertEquals(Arrays.asList("ck_products_name|CHECK (((name)::text <> ''::text))", "ck_products_weight|CHECK ((weight > (0)::numeric))",
				"fk_orders_customers|FOREIGN KEY (customer_id) REFERENCES sales.customers(customer_id) ON DELETE SET NULL"), TestEnv.rows(pg,
				"SELECT conname, pg_get_constraintdef(oid) FROM pg_constraint WHERE conname IN ('ck_products_name', 'ck_products_weight', 'fk_orders_customers') ORDER BY 1"));
		assertEquals("CREATE INDEX ix_orders_customer ON sales.orders USING btree (customer_id) INCLUDE (order_date)",
				TestEnv.one(pg, "SELECT indexdef FROM pg_indexes WHERE indexname = 'ix_orders_customer'"));
	}

	/** A column comment (extended property) and a view whose definition spans two syscomments rows. */
	@Test
	public void keepsCommentsAndLongDefinitions() throws Exception
	{
		// col_description gives SQL NULL for columns 1 and 3, which TestEnv.rows appends as the
		// text "null".
		assertEquals("null|Name printed on invoices|null", TestEnv.one(pg,
				"SELECT col_description('sales.products'::regclass, 1), col_description('sales.products'::regclass, 2), col_description('sales.products'::regclass, 3)"));
		assertEquals(Arrays.asList("v_customer_totals", "v_order_amounts"), TestEnv.rows(pg, "SELECT viewname FROM pg_views WHERE schemaname = 'sales' ORDER BY 1"));
	}

	@Test
	public void readsViewsAsTables() throws Exception
	{
		// A separate database, because this run creates the views as tables and would clash with
		// the shared target.
		String vat = TestEnv.freshPgDatabase("mss_vat");
		assertEquals(0, run(vat, "sales", "-viewsAsTables"));
		// relkind r means an ordinary table. query_to_xml runs a count on each relation named in
		// the row, and xpath takes the number out: 3 and 2 rows.
		assertEquals(Arrays.asList("v_customer_totals|r|3", "v_order_amounts|r|2"), TestEnv.rows(vat,
				"SELECT relname, relkind, (xpath('/row/n/text()', query_to_xml('SELECT count(*) AS n FROM sales.' || relname, false, true, '')))[1]::text"
				+ " FROM pg_class WHERE relnamespace = 'sales'::regnamespace AND relname LIKE 'v%' ORDER BY 1"));
	}

	/**
	 * EnterpriseDB's stand-in (PostgreSQL with EDB's clob type), then a data-only reload into the created schema;
	 * the serial column made from an identity column goes on after the loaded ids.
	 */
	@Test
	public void migratesIntoEnterpriseDBAndReloads() throws Exception
	{
		String edb = TestEnv.freshPgDatabase("mss_edb");
		try (Connection conn = DriverManager.getConnection(edb, "postgres", "")) {
			// The clob domain has to exist before the migration, which maps the notes column to
			// clob for an enterprisedb target.
			conn.createStatement().execute("CREATE DOMAIN public.clob AS text");
			assertEquals(0, run(edb, "sales"));
			// Changes every qty so the assertion after the reload can only pass if -truncLoad
			// replaced the rows.
			conn.createStatement().execute("UPDATE sales.order_lines SET qty = 99");
		}
		assertEquals(0, run(edb, "sales", "-dataOnly", "-truncLoad"));
		assertEquals("3|3|3|2", TestEnv.one(edb, COUNTS));
		// Back to the source's quantities after the reload, not 3 × 99 = 297.
		assertEquals("6", TestEnv.one(edb, "SELECT sum(qty) FROM sales.order_lines"));
		// Ids 1 to 3 were loaded, so the next value from the sequence is 4.
		assertEquals("4", TestEnv.one(edb, "INSERT INTO sales.customers (name) VALUES ('Grace Hopper') RETURNING customer_id"));
		// The reload leaves the objects from the first run in place: notes is still clob, with 11
		// constraints and 2 views.
		assertEquals("clob|11|2", TestEnv.one(edb, "SELECT format_type(atttypid, atttypmod), (SELECT count(*) FROM pg_constraint WHERE connamespace = 'sales'::regnamespace),"
				+ " (SELECT count(*) FROM pg_views WHERE schemaname = 'sales') FROM pg_attribute WHERE attrelid = 'sales.customers'::regclass AND attname = 'notes'"));
	}

	@Test
	public void missingSchemaEndsWithMessage() throws Exception
	{
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// Captures what the toolkit logs under com.drararix so the test can check the message.
		Logger.getLogger("com.drararix").addAppender(appender);
		try {
			assertEquals(1, run(pg, "nosuch"));
		} finally {
			// Removed in finally so the appender does not keep collecting output after this test,
			// even when the assertion fails.
			Logger.getLogger("com.drararix").removeAppender(appender);
		}
		// The whole log is the failure message, so a miss shows what was logged instead.
		assertTrue(log.toString(), log.toString().contains("Schema nosuch does not exist in the source database."));
	}
}
