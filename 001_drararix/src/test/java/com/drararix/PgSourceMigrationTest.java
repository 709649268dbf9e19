package com.drararix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drararix.common.MTKConnection;
import com.drararix.dbhandler.enterprisedb.MetaData;

/**
 * The PostgreSQL-family source jobs: schema app of pg-source.sql migrated into another schema of
 * PostgreSQL, read by postgresql.MetaData and (with the catalog stand-in) by enterprisedb.MetaData.
 */
public class PgSourceMigrationTest
{
	private static final String EDB_PATH = "?currentSchema=edb_standin,pg_catalog,public";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A fresh source database holding schema app with rows and the EnterpriseDB catalog stand-in. */
	private static String source() throws Exception
	{
		String url = TestEnv.freshPgDatabase("pgsrc_src");
		try (Connection conn = DriverManager.getConnection(url, "postgres", "");
			 Statement stmt = conn.createStatement()) {
			stmt.execute(new String(PgSourceMigrationTest.class.getResourceAsStream("/pg-source.sql").readAllBytes(), StandardCharsets.UTF_8));
			stmt.execute(new String(Files.readAllBytes(Paths.get("stubs/edb/edb-catalog.sql")), StandardCharsets.UTF_8));
		}
		return url;
	}

	/** Rows, constraints, indexes, views, sequences and column types of a schema, its name written S. */
	private static List<String> describe(String url, String schema, String rowFilter) throws SQLException
	{
		List<String> all = new ArrayList<String>();
		for (String sql : new String[] { "SELECT * FROM $S.dept" + rowFilter, "SELECT * FROM $S.item" + rowFilter, "SELECT * FROM $S.blob" + rowFilter,
				"SELECT conrelid::regclass, conname, pg_get_constraintdef(oid) FROM pg_constraint WHERE connamespace = '$S'::regnamespace ORDER BY 2",
				"SELECT indexdef FROM pg_indexes WHERE schemaname = '$S' ORDER BY 1",
				"SELECT viewname, definition FROM pg_views WHERE schemaname = '$S'",
				"SELECT sequencename, start_value, last_value FROM pg_sequences WHERE schemaname = '$S'",
				"SELECT attrelid::regclass, attname, format_type(atttypid, atttypmod), pg_get_expr(adbin, adrelid) FROM pg_attribute"
				+ " LEFT JOIN pg_attrdef ON adrelid = attrelid AND adnum = attnum WHERE attrelid::regclass::text LIKE '$S.%' AND attnum > 0 ORDER BY attrelid::regclass::text, attnum" })
			for (String row : TestEnv.rows(url, sql.replace("$S", schema)))
				all.add(row.replace(schema + ".", "S."));
		return all;
	}

	/**
	 * Migrates schema app into schema other with two loader threads while a row (id 3) is added to
	 * each source table as its loader starts on it: the rows come from the snapshot taken before.
	 * The enum and domain types must exist in the target; the run creates no types.
	 */
	private void migrate(String sourceType, String pathSuffix) throws Exception
	{
		String src = source();
		String target = TestEnv.freshPgDatabase("pgsrc_tgt");
		try (Connection conn = DriverManager.getConnection(target, "postgres", "");
			 Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE SCHEMA other; CREATE TYPE other.mood AS ENUM ('sad', 'ok', 'happy');"
					+ " CREATE DOMAIN other.posint AS integer CHECK (VALUE > 0)");
		}
		AppenderSkeleton lateRows = new AppenderSkeleton() {
			protected void append(LoggingEvent event)
			{
				Matcher m = Pattern.compile("^Loading table (data in table )?(\\w+)").matcher(String.valueOf(event.getMessage()));
				if (m.find()) {
					try (Connection conn = DriverManager.getConnection(src, "postgres", "")) {
						conn.createStatement().execute("INSERT INTO app." + m.group(2) + " SELECT 3" + (m.group(2).equals("dept") ? ", 'Late'" : ""));
					} catch (SQLException ex) {
						throw new IllegalStateException(ex);
					}
				}
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		Logger.getRootLogger().addAppender(lateRows);
		try {
			assertEquals(0, TestEnv.migrate(TestEnv.props(tmp.getRoot(), src + pathSuffix, "postgres", target),
					"-sourcedbtype", sourceType, "-targetdbtype", "postgresql", "-targetSchema", "other", "-loaderCount", "2", "app"));
		} finally {
			Logger.getRootLogger().removeAppender(lateRows);
		}
		assertEquals("3", TestEnv.one(src, "SELECT (SELECT count(*) FROM app.dept WHERE id = 3) + (SELECT count(*) FROM app.item WHERE id = 3)"
				+ " + (SELECT count(*) FROM app.blob WHERE id = 3)"));
		assertEquals(describe(src, "app", " WHERE id < 3 ORDER BY id"), describe(target, "other", " ORDER BY id"));
	}

	@Test
	public void migratesFromPostgreSQL() throws Exception
	{
		migrate("postgresql", "");
	}

	@Test
	public void migratesFromEnterpriseDB() throws Exception
	{
		migrate("enterprisedb", EDB_PATH);
	}

	/** An identity column generates its values in the target, going on after the source's current value (row 3 was deleted). */
	@Test
	public void identityColumnGoesOnAfterTheSource() throws Exception
	{
		String src = source();
		try (Connection conn = DriverManager.getConnection(src, "postgres", "")) {
			conn.createStatement().execute("CREATE TABLE app.badge (badge_id int GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, label text);"
					+ " INSERT INTO app.badge (label) VALUES ('a'), ('b'), ('c'); DELETE FROM app.badge WHERE badge_id = 3");
		}
		String target = TestEnv.freshPgDatabase("pgsrc_tgt");
		assertEquals(0, TestEnv.migrate(TestEnv.props(tmp.getRoot(), src, "postgres", target), "-sourcedbtype", "postgresql", "-tables", "badge", "app"));
		assertEquals("4", TestEnv.one(target, "INSERT INTO app.badge (label) VALUES ('x') RETURNING badge_id"));
	}

	/** enterprisedb.MetaData: defaults on the right arguments of a function with an OUT argument, and the trigger's WHEN. */
	@Test
	public void edbReaderKeepsArgumentDefaultsAndTriggerConditions() throws Exception
	{
		String src = source();
		MetaData md = new MetaData(new MTKConnection(src + EDB_PATH, "postgres", ""), "other", null, null);
		md.setSchema("app", false);
		md.getFunctions(null);
		md.getTriggers(null);
		try (Connection conn = DriverManager.getConnection(src, "postgres", "");
			 Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE SCHEMA chk; SET search_path = chk");
			stmt.execute(md.getSchema().getFunctions().get(0).getSQL());
		}
		assertEquals("12.0|15.0", TestEnv.one(src, "SELECT chk.with_tax(10), chk.with_tax(10, 0.5)"));
		String trigger = md.getSchema().getTriggers().get(0).getBody();
		assertTrue(trigger, trigger.contains("\n WHEN (old.price IS DISTINCT FROM new.price) \n EXECUTE PROCEDURE app.touch();"));
	}
}
