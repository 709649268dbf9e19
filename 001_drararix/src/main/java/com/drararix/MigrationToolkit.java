/*
 * Runs one schema migration from the command line. parseArgs reads the options and the properties
 * file, then migrate opens the source connection and either a target connection or an offline
 * folder. It creates sequences and tables, loads the data through a DataLoader and then creates
 * constraints, indexes and the other object kinds. Static settings and the singleton from
 * getInstance let other classes read this run's options. Every failed script, action or table adds
 * to failureCount, which decides the exit code, and run closes the connections even when migrate
 * throws.
 */
package com.drararix;

import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKData;
import com.drararix.common.MTKFactory;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKTransformDDL;
import com.drararix.commons.db.DBUtils;
import com.drararix.dbhandler.enterprisedb.Data;
import com.drararix.dbhandler.enterprisedb.EDBSQLServerTransformDDL;
import com.drararix.dbhandler.enterprisedb.EDBTransformDDL;
import com.drararix.dbhandler.postgresql.PGSQLServerTransformDDL;
import com.drararix.dbhandler.postgresql.PGTransformDDL;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * The start of the toolkit: reads the connection settings and the command line, copies the
 * schema's objects from the source to the target through the DDL transform, and loads the table
 * data with a DataLoader.
 */
public class MigrationToolkit
{
	/**
	 * Static so that other classes can read it without the instance; run() puts it back to its
	 * default before parsing, so -batchSize only affects the current run.
	 */
	public static int batchSize = 10000;			// rows per INSERT batch (failed fast-mode tables)
	public static int cpBatchSize = 8;				// COPY buffer size in MB
	public static int lobBatchSize = 1000;			// rows per INSERT batch for tables with large objects
	public static boolean escapeKeywords = false;

	public MTKFactory mtkFactory = new MTKFactory();
	/**
	 * Chosen by createTransform in migrate, after both metadata objects exist; null before that.
	 */
	public MTKTransformDDL tddl = null;
	/**
	 * Collects TOTAL_TIME, STATUS and TOTAL_ROWS; it is written to the -genStats file only at the
	 * end of migrate, so a run that throws first writes no file.
	 */
	public Properties propRepStats = new Properties();
	/**
	 * Defaults to the source schema in lower case when -targetSchema is not given.
	 */
	public String targetSchema = null;
	public boolean flagGenStats = false;
	public boolean flagRecreateConsts = false;
	public boolean enableConstBeforeDataLoad = false;

	/**
	 * Replaced by each call to run(), so getInstance returns the toolkit of the current run.
	 */
	private static MigrationToolkit instance = null;
	/**
	 * Counts failed scripts, failed restore actions, failed table loads and an error that ends
	 * migrate; any count above zero makes run return 1.
	 */
	private static int failureCount = 0;
	/**
	 * Keys are option names in lower case without the leading dash, as parseNZOptions stores them
	 * and getNZOptionValue looks them up.
	 */
	private static Hashtable<String, String> nzOptions = new Hashtable<String, String>();
	private static boolean replaceNullChar = false;
	private static char nullReplacementChar = ' ';
	private static boolean useOraCase = false;
	/**
	 * Holds upper-case table names, matching the upper-casing in isMemberOfPartitionTableList.
	 */
	private static List<String> partitionTableList = new ArrayList<String>();

	private static final String USAGE =
		"Usage: MigrationToolkit [-propFile <file>] [options] SCHEMA\n" +
		"  -sourcedbtype oracle|sqlserver|postgresql|enterprisedb (default oracle)\n" +
		"  -targetdbtype postgresql|enterprisedb|nps (default postgresql)\n" +
		"  -offlineMigration [folder] -schemaOnly -dataOnly -tables T1,T2 -targetSchema NAME\n" +
		"  -truncLoad -safeMode -fastCopy -copyDelimiter C -escapeTabDelimiter true|false\n" +
		"  -loaderCount N -batchSize N -cpBatchSize MB -lobBatchSize N -exitOnError\n" +
		"  -replaceNullChar C -copyViaDBLinkOra -importPartitionAsTable T1,T2 -useOraPartitionSyntax\n" +
		"  -enableConstBeforeDataLoad -recreateConsts -genStats FILE -singleDataFile\n" +
		"  -nzOptions \"-key value ...\" -viewsAsTables -useOraCase -escapeKeywords\n" +
		"  -allUsers | -users U1,U2  -allProfiles | -profiles P1,P2  -customColTypeMapping \"[TABLE.]COLUMN=TYPE;...\"";

	/**
	 * The defaults used when -sourcedbtype or -targetdbtype is not given.
	 */
	private DATABASE_TYPE sourceDBType = DATABASE_TYPE.ORACLE;
	private DATABASE_TYPE targetDBType = DATABASE_TYPE.POSTGRESQL;
	private Properties connProps = new Properties();
	private String sourceSchema = null;
	private String offlinePath = null;
	private boolean schemaOnly = false;
	private boolean dataOnly = false;
	private String tableNames = null;
	private boolean truncLoad = false;
	private boolean safeMode = false;
	private boolean fastCopy = false;
	private char copyDelimiter = '\t';
	private boolean escapeTabDelimiter = true;
	private int loaderCount = 1;
	private boolean exitOnError = false;
	private boolean copyViaDBLinkOra = false;
	private boolean useOraPartitionSyntax = false;
	private String genStatsFile = null;
	private boolean singleDataFile = false;
	private boolean viewsAsTables = false;
	private boolean allUsers = false;
	private String[] userNames = null;
	private boolean allProfiles = false;
	private String[] profileNames = null;
	/**
	 * Keys are upper-case "TABLE.COLUMN" or "COLUMN"; values keep the type text as given.
	 */
	private Map<String, String> customColTypes = new HashMap<String, String>();
	/**
	 * Only setReplicationContext changes these four; the command line never does.
	 */
	private boolean replicationContext = false;
	private boolean xdbMMRMode = false;
	private boolean xdbWALMode = false;
	private boolean xdbAddTableContext = false;
	/**
	 * Null means the server has not been asked yet; the first call to the matching accessor
	 * queries and caches the answer.
	 */
	private Boolean sourceRedwoodMode = null;
	private Boolean targetPGMode = null;

	private IMTKConnection srcConn = null;
	private IMTKConnection targetConn = null;
	private MTKMetaData sourceMD = null;
	private MTKMetaData targetMD = null;
	/**
	 * Set only while loadData runs against a PostgreSQL or EnterpriseDB source;
	 * startExportedSnapshotSession does nothing while it is null.
	 */
	private String snapshotId = null;
	/**
	 * Keyed by the fully qualified target name, so disableTableIndexes(String, ...) can find the
	 * Table from the name it is given.
	 */
	private final Map<String, Table> tablesByTargetName = new HashMap<String, Table>();
	/**
	 * Synchronized sets, so concurrent callers of the disable and drop methods can add entries
	 * without losing any. The linked sets keep tables in the order they were added, which is the
	 * order restoreConstsAndIndexes processes them.
	 */
	private final Set<Table> constsDisabled = Collections.synchronizedSet(new LinkedHashSet<Table>());
	private final Set<Table> indexesDisabled = Collections.synchronizedSet(new LinkedHashSet<Table>());
	private final Set<Table> constsDropped = Collections.synchronizedSet(new LinkedHashSet<Table>());

	public static void main(String[] args)
	{
		// The value returned by run becomes the process exit status: 0, 1 or 2.
		System.exit(run(args));
	}

	/**
	 * Runs one migration and returns the process exit code: 0 on success, 1 when a failure was
	 * counted or the run stopped with an error, 2 on a usage error.
	 */
	public static int run(String[] args)
	{
		// Every static setting a command-line option can change is reset, except the null
		// replacement character. This lets a second run in the same JVM start from the defaults
		// instead of the previous run's options.
		instance = new MigrationToolkit();
		failureCount = 0;
		nzOptions = new Hashtable<String, String>();
		batchSize = 10000;
		cpBatchSize = 8;
		lobBatchSize = 1000;
		replaceNullChar = false;
		useOraCase = false;
		escapeKeywords = false;
		partitionTableList = new ArrayList<String>();
		MTKMetaData.offlineMigrationSchemaDDLFilePath = null;

		// A bad option, or a properties file that cannot be read, stops the run before any
		// connection is opened.
		try {
			instance.parseArgs(args);
		} catch (IllegalArgumentException | IOException ex) {
			System.err.println(ex.getMessage());
			System.err.println(USAGE);
			return 2;
		}

		// Any error that ends migrate is counted and logged with its stack trace. Errors that are
		// not exceptions (java.lang.Error) pass through uncounted.
		try {
			instance.migrate();
		} catch (MTKException | SQLException | RuntimeException ex) {
			failureCount++;
			Utility.getLogger().error(ex.getMessage());
			Utility.getLogger().error("Stack Trace:", ex);
		} finally {
			// Runs after success and after failure alike, including when a connection was never
			// opened.
			instance.closeConnections();
		}
		return failureCount > 0 ? 1 : 0;
	}

	public static MigrationToolkit getInstance()
	{
		return instance;
	}

	private void parseArgs(String[] args) throws IOException
	{
		// Read from the working directory unless -propFile names another file.
		String propFile = "toolkit.properties";
		for (int i = 0; i < args.length; i++) {
			String opt = args[i];
			// The only bare argument is the schema, and it must be the last one. For example, in
			// "-tables T1 HR" the value T1 is taken by -tables and HR becomes the schema.
			if (!opt.startsWith("-")) {
				if (i != args.length - 1)
					throw new IllegalArgumentException("Unexpected argument: " + opt);
				sourceSchema = opt;
				continue;
			}
			// Option names are matched without regard to case; their values keep their case.
			switch (opt.toLowerCase()) {
			case "-propfile": propFile = value(args, ++i, opt); break;
			case "-sourcedbtype": sourceDBType = dbType(value(args, ++i, opt), false); break;
			case "-targetdbtype": targetDBType = dbType(value(args, ++i, opt), true); break;
			case "-offlinemigration":
				offlinePath = ".";
				// The folder is taken only if the next argument is not an option and at least one
				// more argument follows it. For example, "-offlineMigration out HR" writes to
				// "out", while "-offlineMigration HR" writes to "." and HR stays the schema.
				if (i + 2 < args.length && !args[i + 1].startsWith("-"))
					offlinePath = args[++i];
				break;
			case "-schemaonly": schemaOnly = true; break;
			case "-dataonly": dataOnly = true; break;
			case "-tables": tableNames = value(args, ++i, opt); break;
			case "-targetschema": targetSchema = value(args, ++i, opt); break;
			case "-truncload": truncLoad = true; break;
			case "-safemode": safeMode = true; break;
			case "-fastcopy": fastCopy = true; break;
			case "-copydelimiter": copyDelimiter = singleChar(value(args, ++i, opt), opt); break;
			case "-escapetabdelimiter": escapeTabDelimiter = Boolean.parseBoolean(value(args, ++i, opt)); break;
			case "-loadercount": loaderCount = number(value(args, ++i, opt), opt); break;
			case "-batchsize": batchSize = number(value(args, ++i, opt), opt); break;
			case "-cpbatchsize": cpBatchSize = number(value(args, ++i, opt), opt); break;
			case "-lobbatchsize": lobBatchSize = number(value(args, ++i, opt), opt); break;
			case "-exitonerror": exitOnError = true; break;
			case "-replacenullchar":
				replaceNullChar = true;
				nullReplacementChar = singleChar(value(args, ++i, opt), opt);
				break;
			case "-copyviadblinkora": copyViaDBLinkOra = true; break;
			case "-importpartitionastable":
				// Names are trimmed and upper-cased so they compare with
				// isMemberOfPartitionTableList's upper-cased names.
				for (String name : value(args, ++i, opt).split(","))
					partitionTableList.add(name.trim().toUpperCase());
				break;
			case "-useorapartitionsyntax": useOraPartitionSyntax = true; break;
			case "-enableconstbeforedataload": enableConstBeforeDataLoad = true; break;
			case "-recreateconsts": flagRecreateConsts = true; break;
			case "-genstats": flagGenStats = true; genStatsFile = value(args, ++i, opt); break;
			case "-singledatafile": singleDataFile = true; break;
			case "-nzoptions": parseNZOptions(value(args, ++i, opt)); break;
			case "-viewsastables": viewsAsTables = true; break;
			case "-useoracase": useOraCase = true; break;
			case "-escapekeywords": escapeKeywords = true; break;
			case "-allusers": allUsers = true; break;
			// The names are not trimmed here; getCommaSepObjectNames trims each one when it builds
			// the IN list.
			case "-users": userNames = value(args, ++i, opt).split(","); break;
			case "-allprofiles": allProfiles = true; break;
			case "-profiles": profileNames = value(args, ++i, opt).split(","); break;
			case "-customcoltypemapping":
				// Entries are split on ';' first and then on '='. For example,
				// "EMP.SAL=numeric(10,2)" maps EMP.SAL to numeric(10,2); a value that contains '='
				// splits into three parts and is rejected.
				for (String entry : value(args, ++i, opt).split(";")) {
					String[] pair = entry.split("=");
					if (pair.length != 2)
						throw new IllegalArgumentException("Bad value for " + opt + ": " + entry);
					customColTypes.put(pair[0].trim().toUpperCase(), pair[1].trim());
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown option: " + opt);
			}
		}
		// These checks run only after the loop, so the order of the options does not matter.
		if (sourceSchema == null)
			throw new IllegalArgumentException("The schema name is missing.");
		if (schemaOnly && dataOnly)
			throw new IllegalArgumentException("-schemaOnly and -dataOnly exclude each other.");
		if (copyViaDBLinkOra && (sourceDBType != DATABASE_TYPE.ORACLE || targetDBType != DATABASE_TYPE.ENTERPRISEDB))
			throw new IllegalArgumentException("-copyViaDBLinkOra needs an oracle source and an enterprisedb target.");

		// The properties are loaded after all options are parsed, so -propFile takes effect
		// wherever it appears on the command line.
		try (InputStream in = new FileInputStream(propFile)) {
			connProps.load(in);
		}
		// Lower-cased because unquoted names are folded to lower case on the PostgreSQL-family
		// targets.
		if (targetSchema == null)
			targetSchema = sourceSchema.toLowerCase();
	}

	private static String value(String[] args, int i, String opt)
	{
		// Rejects a missing value and a value that would be the last argument, since the last
		// argument is the schema. -propFile is exempt from the second rule.
		if (i >= args.length || (i == args.length - 1 && !opt.equalsIgnoreCase("-propFile")))
			throw new IllegalArgumentException("A value is missing for " + opt);
		return args[i];
	}

	private static int number(String text, String opt)
	{
		// Only positive numbers are accepted. "0", "-5" and "abc" all give the same error.
		try {
			int n = Integer.parseInt(text);
			if (n > 0)
				return n;
		} catch (NumberFormatException nfe) {
			// reported below
		}
		throw new IllegalArgumentException("Bad value for " + opt + ": " + text);
	}

	private static char singleChar(String text, String opt)
	{
		// The two characters backslash and t stand for a tab, so a tab can be typed on a shell
		// command line.
		if (text.equals("\\t"))
			return '\t';
		if (text.length() != 1)
			throw new IllegalArgumentException("Bad value for " + opt + ": " + text);
		return text.charAt(0);
	}

	private static DATABASE_TYPE dbType(String text, boolean target)
	{
		// Unknown names give null. OFFLINE is never accepted here, because -offlineMigration
		// selects it. A target cannot be oracle or sqlserver, and a source cannot be nps.
		DATABASE_TYPE type = DATABASE_TYPE.fromString(text);
		if (type == null || type == DATABASE_TYPE.OFFLINE
				|| (target && (type == DATABASE_TYPE.ORACLE || type == DATABASE_TYPE.SQLSERVER))
				|| (!target && type == DATABASE_TYPE.NPS))
			throw new IllegalArgumentException("Bad database type: " + text);
		return type;
	}

	private static void parseNZOptions(String text)
	{
		// Splits on whitespace into "-key [value]" pairs; a key followed by another option or by
		// the end gets "". For example, "-maxErrors 10 -y" stores maxerrors=10 and y="". A value
		// that starts with '-' is read as the next key.
		String[] tokens = text.trim().split("\\s+");
		for (int i = 0; i < tokens.length; i++) {
			if (!tokens[i].startsWith("-") || tokens[i].length() < 2)
				throw new IllegalArgumentException("Bad value for -nzOptions: " + tokens[i]);
			String key = tokens[i].substring(1).toLowerCase();
			String val = "";
			if (i + 1 < tokens.length && !tokens[i + 1].startsWith("-"))
				val = tokens[++i];
			nzOptions.put(key, val);
		}
	}

	/**
	 * Order matters: tables before data, data before constraints and indexes, and non-foreign-key
	 * constraints before foreign keys.
	 */
	private void migrate() throws MTKException, SQLException
	{
		Date start = new Date();
		srcConn = createNewSourceConnection();
		sourceMD = createSourceMetaData(srcConn);
		if (!offlineMigration()) {
			targetConn = createNewTargetConnection();
		} else {
			// An offline run writes into offlinePath; the metadata layer reads this static path,
			// which run() clears at the start of each run.
			MTKMetaData.offlineMigrationSchemaDDLFilePath = offlinePath;
			new File(offlinePath).mkdirs();
			if (singleDataFile) // starts afresh each run; MTKOfflineBridge appends table after table
				new File(offlinePath, "mtk_" + targetSchema.replace("\"", "").toLowerCase() + "_data.sql").delete();
		}
		// In an offline run targetConn is still null when the target metadata is built.
		targetMD = createTargetMetaData(targetConn);
		tddl = createTransform();

		// Checked before either metadata object is pointed at a schema.
		if (!sourceMD.schemaExists(sourceSchema))
			throw new MTKException("Schema " + sourceSchema + " does not exist in the source database.");
		sourceMD.setSchema(sourceSchema, false);
		// The flag is true only for an online run that creates objects.
		targetMD.setSchema(targetSchema, !offlineMigration() && !dataOnly);
		// An offline run passes the CREATE SCHEMA and search_path statements through executeScript
		// like any other DDL. An online run sets search_path on the live target session instead.
		// An offline data-only run does neither.
		if (offlineMigration() && !dataOnly)
			targetMD.executeScript("CREATE SCHEMA IF NOT EXISTS " + DBUtils.quoteIdentifier(targetSchema)
					+ ";\nSET search_path TO " + DBUtils.quoteIdentifier(targetSchema) + ", public");
		else if (!offlineMigration())
			configPGGUCs(targetSchema, targetDBType, targetMD);

		logMessage("Source database: " + sourceDBType.getString() + ", schema " + sourceSchema
				+ "; target: " + (offlineMigration() ? "files in " + offlinePath : targetDBType.getString())
				+ ", schema " + targetSchema);

		// Fills the source schema's table list, restricted to -tables if it was given; views are
		// included as tables when -viewsAsTables is set.
		sourceMD.getTables(commaSepNames(tableNames), viewsAsTables);
		List<Table> tables = sourceMD.getSchema().getTables();
		for (Table table : tables)
			tablesByTargetName.put(table.getTargetSchemaFullyQualifiedName(sourceDBType, dataTargetType(), true), table);

		if (!dataOnly) {
			// Sequences are created before the tables, ahead of the columns that may use them.
			createObjects("sequences", () -> sourceMD.getSequences(null), () -> sourceMD.getSchema().getSequences());
			if (!fastCopy || schemaOnly || offlineMigration())
				for (Table table : tables)
					runScript("table", table.getName(), () -> tddl.getCreateScript(table), () -> table.setCreationFailure(true));
		}

		if (!schemaOnly)
			loadData(tables);

		if (!dataOnly) {
			// The same -tables filter limits constraints and indexes to the migrated tables.
			String filter = commaSepNames(tableNames);
			List<Constraint> foreignKeys = new ArrayList<Constraint>();
			readObjects("constraints", () -> sourceMD.getConstraints(filter));
			for (int i = 0; i < sourceMD.getSchema().getConstraints().size(); i++) {
				Constraint constraint = sourceMD.getSchema().getConstraints().get(i);
				// Foreign keys are held back until every other constraint exists, so the keys they
				// reference are already in place.
				if (constraint.getType() == MTKConstants.CONST_FOREIGN)
					foreignKeys.add(constraint);
				else
					runScript("constraint", constraint.getName(), () -> tddl.getCreateScript(constraint), null);
			}
			for (Constraint constraint : foreignKeys)
				runScript("constraint", constraint.getName(), () -> tddl.getCreateScript(constraint), null);
			readObjects("indexes", () -> sourceMD.getIndexes(filter));
			for (int i = 0; i < sourceMD.getSchema().getIndexes().size(); i++) {
				Index index = sourceMD.getSchema().getIndexes().get(i);
				runScript("index", index.getName(), () -> tddl.getCreateScript(index), null);
			}
			// Views, code objects, synonyms, types, profiles, roles, users and grants are migrated
			// only for a whole-schema run, never with -tables.
			if (tableNames == null) {
				Schema schema = sourceMD.getSchema();
				if (!viewsAsTables)
					createObjects("views", () -> sourceMD.getViews(null), schema::getViews);
				// No reader runs for materialized views; whatever the schema's list already holds
				// is created.
				createObjects("materialized views", () -> { }, schema::getMaterializedViews);
				createObjects("triggers", () -> sourceMD.getTriggers(null), schema::getTriggers);
				createObjects("procedures", () -> sourceMD.getProcedures(null), schema::getProcedures);
				createObjects("functions", () -> sourceMD.getFunctions(null), schema::getFunctions);
				createObjects("packages", () -> sourceMD.getPackages(null), schema::getPackages);
				createObjects("synonyms", () -> sourceMD.getSynonyms(null), schema::getSynonyms);
				createObjects("object types", () -> sourceMD.getObjectTypes(null), schema::getObjectTypes);
				if (allProfiles || profileNames != null)
					createObjects("profiles", () -> sourceMD.getProfiles(getCommaSepObjectNames(profileNames)), schema::getProfiles);
				// Roles come before users, and users before grants, so each grant finds its user
				// or role.
				if (allUsers || userNames != null) {
					createObjects("roles", () -> sourceMD.getRoles(null), schema::getRoles);
					createObjects("users", () -> sourceMD.getUsers(getCommaSepObjectNames(userNames)), schema::getUsers);
					createObjects("grants", () -> sourceMD.getGrants(getCommaSepObjectNames(userNames)), schema::getGrants);
				}
			}
		}

		// Measured in milliseconds and divided by 1000.0; for example, 90500 ms gives 90.5
		// seconds.
		double seconds = (new Date().getTime() - start.getTime()) / 1000.0;
		logMessage("Migration finished in " + seconds + " seconds with " + failureCount + " failure(s).");
		if (flagGenStats) {
			propRepStats.setProperty("TOTAL_TIME", String.valueOf(seconds));
			// STATUS is set only if nothing else set it during the run.
			if (propRepStats.getProperty("STATUS") == null)
				propRepStats.setProperty("STATUS", failureCount == 0 ? "S" : "F");
			try (OutputStream out = new FileOutputStream(genStatsFile)) {
				propRepStats.store(out, "Migration statistics");
			} catch (IOException ex) {
				throw new MTKException("migrate()", ErrorCodes.Code.GENERAL_ERROR.getKey(), ex.getMessage(), ex);
			}
		}
	}

	private void loadData(List<Table> tables) throws MTKException, SQLException
	{
		// The cast relies on parseArgs, which allows -copyViaDBLinkOra only with an enterprisedb
		// target, so targetMD is always the enterprisedb MetaData here.
		if (copyViaDBLinkOra && !((com.drararix.dbhandler.enterprisedb.MetaData) targetMD).isDBLinkOraInstalled())
			throw new MTKException("The target server does not have the dblink_ora functions "
					+ "(dblink_ora_connect, dblink_ora_copy, dblink_ora_disconnect) that -copyViaDBLinkOra needs.");

		MigrationSummary summary = new MigrationSummary();
		boolean pgSource = sourceDBType == DATABASE_TYPE.POSTGRESQL || sourceDBType == DATABASE_TYPE.ENTERPRISEDB;
		// The source transaction stays open in REPEATABLE READ until the finally block commits it,
		// because the exported snapshot is usable only while that transaction lives.
		if (pgSource) {
			// The first connection exports its snapshot; every loader thread reads that snapshot.
			srcConn.setAutoCommit(false);
			try (Statement stmt = srcConn.getConnection().createStatement()) {
				stmt.execute("SET TRANSACTION ISOLATION LEVEL REPEATABLE READ");
				try (ResultSet rs = stmt.executeQuery("SELECT pg_export_snapshot()")) {
					rs.next();
					snapshotId = rs.getString(1);
				}
			}
		}

		// The fast-copy flag passed to the loader is true exactly when migrate skipped creating
		// the tables.
		DataLoader loader = new DataLoader(loaderCount, this, summary, sourceDBType, dataTargetType(), truncLoad,
				copyDelimiter, escapeTabDelimiter, fastCopy && !dataOnly && !offlineMigration(), fastCopy, offlineMigration(),
				exitOnError, copyViaDBLinkOra, targetSchema);
		try {
			for (Table table : tables) {
				// -safeMode queues each table once in safe mode; otherwise each table is queued
				// for both the fast mode and the large-object mode.
				if (safeMode) {
					loader.queDataForSafeMode(table);
				} else {
					loader.queDataForFastMode(table);
					loader.queDataForLoMode(table);
				}
			}
			loader.startLoading();

			// A table that failed its first load but was created is queued again in the
			// failed-fast mode, using batches of batchSize rows, and a second pass runs.
			// MigrationSummary keeps each table's last report, so a successful retry counts as
			// loaded.
			boolean retry = false;
			for (Table table : tables) {
				if (table.isDataLoadFailed() && !table.isCreationFailure()) {
					loader.queDataForFailedFastMode(table);
					retry = true;
				}
			}
			if (retry)
				loader.startLoading();
		} finally {
			// The loader is finalized even after an error. For a PostgreSQL-family source, the
			// commit ends the snapshot transaction, and clearing snapshotId makes later calls to
			// startExportedSnapshotSession do nothing.
			loader.finalize();
			if (pgSource) {
				srcConn.getConnection().commit();
				srcConn.setAutoCommit(true);
				snapshotId = null;
			}
		}
		// Runs after both passes, so constraints and indexes come back only once all rows are in.
		restoreConstsAndIndexes();
		// Offline runs are skipped, because dataTargetType is OFFLINE there.
		if (dataTargetType() == DATABASE_TYPE.POSTGRESQL || dataTargetType() == DATABASE_TYPE.ENTERPRISEDB)
			for (Table table : tables) // auto-numbered columns go on after the loaded rows
				runAction("sequences of " + table.getName(),
						() -> ((com.drararix.dbhandler.postgresql.MetaData) targetMD).setSequencesAfterLoad(table));

		summary.printSummary();
		// Each table that failed, or never reported success, adds one to the run's failure count.
		failureCount += summary.getFailCount();
		logMessage("Data load summary: " + loader.getTotalRows() + " rows, "
				+ (loader.getTotalTime() / 1000) + " secs, " + loader.getTotalDataSize() + " KB");
		if (flagGenStats)
			propRepStats.setProperty("TOTAL_ROWS", String.valueOf(loader.getTotalRows()));
	}

	/**
	 * Re-enables the constraints and indexes that a truncate-and-load disabled, and re-creates
	 * the ones it dropped (-recreateConsts) from the source's definitions.
	 */
	private void restoreConstsAndIndexes() throws MTKException, SQLException
	{
		// Definitions are re-read only for the dropped tables. Clearing both lists first means
		// only those tables' constraints and indexes are re-created, not every object read
		// earlier.
		if (!constsDropped.isEmpty()) {
			List<String> names = new ArrayList<String>();
			for (Table table : constsDropped)
				names.add(table.getShortName());
			// For example, tables EMP and DEPT give the filter 'EMP','DEPT'.
			String filter = getCommaSepObjectNames(names.toArray(new String[0]));
			sourceMD.getSchema().clearConstraintsList();
			sourceMD.getSchema().clearIndexesList();
			sourceMD.getConstraints(filter);
			sourceMD.getIndexes(filter);
			for (int i = 0; i < sourceMD.getSchema().getConstraints().size(); i++) {
				Constraint constraint = sourceMD.getSchema().getConstraints().get(i);
				// Foreign keys are left out here; they come back when the disabled constraints are
				// enabled below.
				if (constraint.getType() != MTKConstants.CONST_FOREIGN)
					runScript("constraint", constraint.getName(), () -> tddl.getCreateScript(constraint), null);
			}
			for (int i = 0; i < sourceMD.getSchema().getIndexes().size(); i++) {
				Index index = sourceMD.getSchema().getIndexes().get(i);
				runScript("index", index.getName(), () -> tddl.getCreateScript(index), null);
			}
		}
		// after the re-created keys: enabling re-adds foreign keys that reference them
		for (Table table : constsDisabled)
			runAction("constraints of " + table.getName(), () -> targetMD.enableTableConsts(table));
		for (Table table : indexesDisabled)
			runAction("indexes of " + table.getName(), () -> targetMD.enableTableIndexesDefs(table));
	}

	/**
	 * Small functional types that let the lambdas in migrate throw the checked exceptions of the
	 * metadata and transform calls.
	 */
	private interface SQLAction { void run() throws SQLException, MTKException; }
	private interface ScriptSource { String get() throws MTKException; }
	private interface ObjectList { Object get(); }

	/**
	 * Adds the object kind and the source schema to a failed read's message.
	 */
	private void readObjects(String kind, SQLAction reader) throws MTKException
	{
		try {
			reader.run();
		} catch (SQLException ex) {
			throw new MTKException("readObjects()", ErrorCodes.Code.GENERAL_ERROR.getKey(),
					"Reading the " + kind + " of schema " + sourceSchema + " failed: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Reads one kind of object from the source and creates each in the target. A kind the source
	 * reader or the transform does not support for this pair is reported and skipped.
	 */
	private void createObjects(String kind, SQLAction reader, ObjectList objects) throws MTKException
	{
		// An UnsupportedOperationException can come from the reader, from createScript finding no
		// overload, or from runScript passing it on. It skips the rest of that kind, and objects
		// of that kind already created are kept.
		try {
			readObjects(kind, reader);
			for (Object obj : items(objects.get())) {
				// Read by reflection because the object kinds share no common type that declares
				// getName.
				String name = (String) obj.getClass().getMethod("getName").invoke(obj);
				// A package needs two scripts, the specification and then the body.
				if (obj instanceof com.drararix.schema.metadata.Package) {
					com.drararix.schema.metadata.Package pack = (com.drararix.schema.metadata.Package) obj;
					runScript(kind, name, () -> tddl.getCreateScriptPackageSpec(pack), null);
					runScript(kind, name, () -> tddl.getCreateScriptPackageBody(pack), null);
				} else {
					runScript(kind, name, () -> createScript(obj), null);
				}
			}
		} catch (UnsupportedOperationException ex) {
			logMessage("Skipping " + kind + ": not supported from " + sourceDBType.getString()
					+ " to " + targetDBType.getString() + ".");
		} catch (ReflectiveOperationException ex) {
			throw new MTKException(ex);
		}
	}

	/** The elements of a java.util.List or of one of the schema's *List classes (size/get). */
	private static List<?> items(Object list) throws ReflectiveOperationException
	{
		// Reads any object with size() and get(int); for example, a list whose size is 3 yields
		// get(0), get(1) and get(2).
		if (list instanceof List)
			return (List<?>) list;
		List<Object> items = new ArrayList<Object>();
		int size = (Integer) list.getClass().getMethod("size").invoke(list);
		java.lang.reflect.Method get = list.getClass().getMethod("get", int.class);
		for (int i = 0; i < size; i++)
			items.add(get.invoke(list, i));
		return items;
	}

	/** Calls the transform's getCreateScript overload for the object's own class. */
	private String createScript(Object obj) throws MTKException
	{
		try {
			// getMethod matches the exact parameter class, so the transform needs an overload
			// declared for the object's own class. An overload taking only a supertype is not
			// found and counts as unsupported.
			java.lang.reflect.Method m = tddl.getClass().getMethod("getCreateScript", obj.getClass());
			return (String) m.invoke(tddl, obj);
		} catch (java.lang.reflect.InvocationTargetException ex) {
			if (ex.getCause() instanceof MTKException)
				throw (MTKException) ex.getCause();
			if (ex.getCause() instanceof RuntimeException)
				throw (RuntimeException) ex.getCause();
			throw new MTKException(ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new UnsupportedOperationException(obj.getClass().getSimpleName());
		}
	}

	/**
	 * Creates one object in the target. A failure is logged with its SQL and counted; the run
	 * stops on it only with -exitOnError.
	 */
	private void runScript(String kind, String name, ScriptSource script, Runnable onFailure) throws MTKException
	{
		// sql is kept outside the try block so a failed execution can log its statement. It stays
		// null when building the script failed, and a blank script is skipped without counting a
		// failure.
		String sql = null;
		try {
			sql = script.get();
			if (sql != null && sql.trim().length() > 0)
				targetMD.executeScript(sql);
		} catch (MTKException | RuntimeException ex) {
			// Passed through uncounted, so createObjects can report the kind as unsupported
			// instead of as failed.
			if (ex instanceof UnsupportedOperationException)
				throw (UnsupportedOperationException) ex;
			failureCount++;
			// Runs before logging; table creation uses it to mark the table, which the data-load
			// retry checks.
			if (onFailure != null)
				onFailure.run();
			MTKException mtke = new MTKException("runScript()", ErrorCodes.Code.GENERAL_ERROR.getKey(),
					"Creating " + kind + " " + name + " failed: " + ex.getMessage()
					+ (sql != null ? "\nSQL: " + sql : ""), ex);
			Utility.getLogger().error(mtke.getMessage());
			Utility.logBadSQL(mtke);
			if (exitOnError)
				throw mtke;
		}
	}

	/**
	 * Counts and logs a failed restore step; the run goes on unless -exitOnError is set.
	 */
	private void runAction(String what, SQLAction action) throws MTKException
	{
		try {
			action.run();
		} catch (SQLException | MTKException ex) {
			failureCount++;
			Utility.getLogger().error("Restoring the " + what + " failed: " + ex.getMessage());
			if (exitOnError)
				throw new MTKException(ex);
		}
	}

	private String commaSepNames(String names)
	{
		// Trims each name, upper-cases unquoted names for Oracle and removes enclosing quotes. For
		// example, with an Oracle source, emp, "Dept" becomes 'EMP','Dept'.
		if (names == null)
			return null;
		String[] list = names.split(",");
		for (int i = 0; i < list.length; i++) {
			list[i] = list[i].trim();
			if (sourceDBType == DATABASE_TYPE.ORACLE && !list[i].startsWith("\""))
				list[i] = list[i].toUpperCase();
			list[i] = Utility.removeEnclosingQuotes(list[i]);
		}
		return getCommaSepObjectNames(list);
	}

	private DATABASE_TYPE dataTargetType()
	{
		// OFFLINE whenever a folder was given, whatever -targetdbtype says.
		return offlineMigration() ? DATABASE_TYPE.OFFLINE : targetDBType;
	}

	private MTKMetaData createSourceMetaData(IMTKConnection conn) throws SQLException
	{
		// The default branch covers POSTGRESQL, the only other source dbType accepts.
		switch (sourceDBType) {
		case ORACLE: return new com.drararix.dbhandler.redwood.MetaData(conn, targetSchema);
		case SQLSERVER: return new com.drararix.dbhandler.sqlserver.MetaData(conn, targetSchema);
		case ENTERPRISEDB: return new com.drararix.dbhandler.enterprisedb.MetaData(conn, targetSchema, null, null);
		default: return new com.drararix.dbhandler.postgresql.MetaData(conn, targetSchema, null, null);
		}
	}

	private MTKTransformDDL createTransform()
	{
		// The transform depends only on whether the source is SQL Server and whether the target is
		// enterprisedb; postgresql and nps targets both get a PG transform.
		boolean edb = targetDBType == DATABASE_TYPE.ENTERPRISEDB;
		if (sourceDBType == DATABASE_TYPE.SQLSERVER)
			return edb ? new EDBSQLServerTransformDDL(sourceMD, targetMD) : new PGSQLServerTransformDDL(sourceMD, targetMD);
		return edb ? new EDBTransformDDL(sourceMD, targetMD) : new PGTransformDDL(sourceMD, targetMD);
	}

	private void closeConnections()
	{
		// Each connection is closed on its own, so a failure on the first does not stop the
		// second; null entries are skipped.
		for (IMTKConnection conn : new IMTKConnection[] { srcConn, targetConn }) {
			try {
				if (conn != null)
					conn.getConnection().close();
			} catch (SQLException ex) {
				// closing at the end of the run
			}
		}
	}

	public static void logMessage(String message)
	{
		Utility.getLogger().info(message);
	}

	public static void logMessage(MTKException e, Level level)
	{
		Utility.getLogger().log(level, e.getMessage());
	}

	/**
	 * Lets other classes count a failure; any counted failure makes run return 1.
	 */
	public static synchronized void incrementFailureCount()
	{
		failureCount++;
	}

	/** True for a partitioned table named by -importPartitionAsTable (it is created unpartitioned). */
	public static boolean isMemberOfPartitionTableList(Table table)
	{
		// Quotes are removed and the name upper-cased to match the upper-case list built by
		// -importPartitionAsTable.
		return partitionTableList.contains(Utility.removeEnclosingQuotes(table.getName()).toUpperCase());
	}

	public static boolean isUseOraCase()
	{
		return useOraCase;
	}

	public static boolean replaceNullChar()
	{
		return replaceNullChar;
	}

	public static char nullReplacementChar()
	{
		return nullReplacementChar;
	}

	public static String getNZOptionValue(String option)
	{
		// Lower-cased to match the keys parseNZOptions stores.
		return nzOptions.get(option.toLowerCase());
	}

	public static Hashtable<String, String> getNZOptions()
	{
		// Returns the table itself, so changes made by a caller affect later lookups.
		return nzOptions;
	}

	public IMTKConnection createNewSourceConnection() throws MTKException
	{
		// Builds a new connection on each call from the SRC_DB_* keys of the properties file.
		return new MTKConnection(connProps.getProperty("SRC_DB_URL"), connProps.getProperty("SRC_DB_USER"),
				connProps.getProperty("SRC_DB_PASSWORD"));
	}

	public IMTKConnection createNewTargetConnection() throws MTKException
	{
		return new MTKConnection(connProps.getProperty("TARGET_DB_URL"), connProps.getProperty("TARGET_DB_USER"),
				connProps.getProperty("TARGET_DB_PASSWORD"));
	}

	/**
	 * Every target type other than enterprisedb, nps included, gets the PostgreSQL MetaData.
	 */
	public MTKMetaData createTargetMetaData(IMTKConnection conn) throws MTKException
	{
		if (targetDBType == DATABASE_TYPE.ENTERPRISEDB)
			return new com.drararix.dbhandler.enterprisedb.MetaData(conn, targetSchema, null, null);
		return new com.drararix.dbhandler.postgresql.MetaData(conn, targetSchema, null, null);
	}

	public MTKMetaData getTargetMD()
	{
		return targetMD;
	}

	public boolean offlineMigration()
	{
		// True exactly when -offlineMigration was given.
		return offlinePath != null;
	}

	/**
	 * Opens the target's link to the Oracle source. Data.connectDBlinkOra returns true when the
	 * link failed, so a failure ends here and true means the link is loaded.
	 */
	public boolean connectDBLinkOra(MTKData targetData) throws SQLException, MTKException
	{
		if (((Data) targetData).connectDBlinkOra(connProps.getProperty("SRC_DB_URL"),
				connProps.getProperty("SRC_DB_USER"), connProps.getProperty("SRC_DB_PASSWORD")))
			throw new MTKException("connectDBLinkOra()", ErrorCodes.Code.ERR_CONNECT_DBLINKORA_MODULE.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.ERR_CONNECT_DBLINKORA_MODULE));
		return true;
	}

	/** Makes a loader thread's source connection read the snapshot the main connection exported. */
	public void startExportedSnapshotSession(IMTKConnection conn) throws SQLException
	{
		// Does nothing unless loadData exported a snapshot. The isolation level must be set before
		// SET TRANSACTION SNAPSHOT in the same transaction, which is why autocommit is turned off
		// first. escapeLiteral doubles any quote in the id, and the quotes are added around it.
		if (snapshotId == null)
			return;
		conn.setAutoCommit(false);
		try (Statement stmt = conn.getConnection().createStatement()) {
			stmt.execute("SET TRANSACTION ISOLATION LEVEL REPEATABLE READ");
			stmt.execute("SET TRANSACTION SNAPSHOT " + org.postgresql.core.Utils.escapeLiteral(null, snapshotId, true)
					.insert(0, '\'').append('\''));
		}
	}

	public void endExportedSnapshotSession(IMTKConnection conn) throws SQLException
	{
		// Only PostgreSQL-family sources open snapshot sessions; a connection already in
		// autocommit mode is left as it is.
		if (sourceDBType != DATABASE_TYPE.POSTGRESQL && sourceDBType != DATABASE_TYPE.ENTERPRISEDB)
			return;
		if (!conn.getConnection().getAutoCommit()) {
			conn.getConnection().commit();
			conn.setAutoCommit(true);
		}
	}

	/** Points the target session's search_path at the target schema. */
	public void configPGGUCs(String targetSchema, DATABASE_TYPE targetDBType, MTKMetaData targetMD) throws SQLException
	{
		// set_config with false as its third argument changes search_path for the whole session,
		// not just the current transaction. The value is passed as a parameter and the schema name
		// is quoted by DBUtils.
		try (PreparedStatement ps = targetMD.getConnection().prepareStatement("SELECT set_config('search_path', ?, false)")) {
			ps.setString(1, DBUtils.quoteIdentifier(targetSchema) + ", public");
			ps.execute();
		}
	}

	public void disableTableContraints(Table table, MTKMetaData targetMD) throws MTKException
	{
		targetMD.disableTableConsts(table);
		// Recorded so that restoreConstsAndIndexes enables the table's constraints again after
		// loading.
		constsDisabled.add(table);
	}

	public void enableTableContraints(String tableName, MTKMetaData targetMD, Table table) throws MTKException
	{
		targetMD.enableTableConsts(table);
		// Removed from the set so the restore step does not enable the same constraints a second
		// time.
		constsDisabled.remove(table);
	}

	public void disableTableIndexes(Table table, MTKMetaData targetMD) throws MTKException
	{
		targetMD.disableTableIndexesDefs(table);
		// Recorded so that restoreConstsAndIndexes restores the table's indexes after loading.
		indexesDisabled.add(table);
	}

	public void disableTableIndexes(String tableName, MTKMetaData targetMD) throws MTKException
	{
		// The name must be a key of tablesByTargetName; an unknown name passes null on as the
		// table.
		disableTableIndexes(tablesByTargetName.get(tableName), targetMD);
	}

	public void dropTableConstsAndIndexes(Table table, MTKMetaData targetMD) throws MTKException
	{
		targetMD.dropTableConstsAndIndexes(sourceDBType, table);
		// Recorded so that restoreConstsAndIndexes re-reads and re-creates this table's
		// constraints and indexes from the source.
		constsDropped.add(table);
	}

	public void displayTableDataLoadSummary(String tableName, double time, long rows, double sizeKBytes)
	{
		// The time is in milliseconds and shown in seconds; the size appears only when it is above
		// zero.
		logMessage("[" + tableName + "] Migrated " + rows + " rows" + (sizeKBytes > 0 ? ", " + sizeKBytes + " KB" : "")
				+ " in " + (time / 1000) + " secs.");
	}

	public boolean getUseOraPartitionSyntax()
	{
		return useOraPartitionSyntax;
	}

	public boolean getGenStats()
	{
		return flagGenStats;
	}

	public boolean hasXDBMMRMode()
	{
		return xdbMMRMode;
	}

	public boolean hasXDBWALMode()
	{
		return xdbWALMode;
	}

	public boolean hasXDBAddTableContext()
	{
		return xdbAddTableContext;
	}

	public boolean hasReplicationContext()
	{
		return replicationContext;
	}

	/** Set by a replication server that drives the toolkit; the command line leaves these off. */
	public void setReplicationContext(boolean replicationContext, boolean mmrMode, boolean walMode, boolean addTableContext)
	{
		// Stores the four flags as given; nothing in this class checks how they relate to each
		// other.
		this.replicationContext = replicationContext;
		this.xdbMMRMode = mmrMode;
		this.xdbWALMode = walMode;
		this.xdbAddTableContext = addTableContext;
	}

	public boolean isSourceDBInPPASRedwoodMode()
	{
		// A source other than enterprisedb is false without any query; the answer is cached in
		// sourceRedwoodMode.
		if (sourceRedwoodMode == null)
			sourceRedwoodMode = sourceDBType == DATABASE_TYPE.ENTERPRISEDB && "redwood".equalsIgnoreCase(dialect(srcConn));
		return sourceRedwoodMode;
	}

	public boolean isTargetDBInPPASPGMode()
	{
		// A target other than enterprisedb is false without any query; the answer is cached in
		// targetPGMode.
		if (targetPGMode == null)
			targetPGMode = targetDBType == DATABASE_TYPE.ENTERPRISEDB && "postgres".equalsIgnoreCase(dialect(targetConn));
		return targetPGMode;
	}

	/** The server's compatibility dialect setting; null on a server that has none (PostgreSQL). */
	private static String dialect(IMTKConnection conn)
	{
		if (conn == null)
			return null;
		// current_setting with true as its second argument returns null for an unknown setting
		// instead of raising an error; a SQL error also yields null.
		try (PreparedStatement ps = conn.getConnection().prepareStatement("SELECT current_setting(?, true)")) {
			ps.setString(1, "db_dialect");
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException ex) {
			return null;
		}
	}

	public DATABASE_TYPE getTargetDBType()
	{
		return targetDBType;
	}

	public DATABASE_TYPE getSourceDBType()
	{
		return sourceDBType;
	}

	/** The type a -customColTypeMapping entry gives the column ("TABLE.COLUMN" or "COLUMN"), or null. */
	public String getColumnCustomTypeName(String tableName, String columnName)
	{
		// A table-qualified entry wins over a bare column entry. For example, with both EMP.SAL
		// and SAL mapped, EMP's SAL column gets the EMP.SAL type, while DEPT's SAL column gets the
		// SAL type.
		String column = Utility.removeEnclosingQuotes(columnName).toUpperCase();
		String type = customColTypes.get(Utility.removeEnclosingQuotes(tableName).toUpperCase() + "." + column);
		return type != null ? type : customColTypes.get(column);
	}

	public boolean isImportAllProfiles()
	{
		return allProfiles;
	}

	public boolean isImportProfiles()
	{
		return allProfiles || profileNames != null;
	}

	public boolean useSingleDataFile()
	{
		return singleDataFile;
	}

	public String[] getProfileNames()
	{
		// Returns a copy, so callers cannot change the names this run uses.
		return profileNames == null ? null : profileNames.clone();
	}

	public String[] getUserNames()
	{
		return userNames == null ? null : userNames.clone();
	}

	/** 'A','B' for the IN lists of the metadata readers; null for null (all objects). */
	public String getCommaSepObjectNames(String[] names)
	{
		// Each name is trimmed, single-quoted and has any embedded quote doubled; for example,
		// O'BRIEN becomes 'O''BRIEN'.
		if (names == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append('\'').append(name.trim().replace("'", "''")).append('\'');
		}
		return sb.toString();
	}
}
