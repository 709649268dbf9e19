/*
 * Reads a table from the source with one streaming SELECT and writes each row into the target with
 * a single prepared positional INSERT whose parameter count matches the result set's columns. Both
 * public entry points go through load, which reads each row with readRow, converts values by the
 * parameter kinds found in targetKinds, and binds them in bind. Safe mode hands each row to
 * insertRow, while batch mode collects rows for sendBatch. rowNumber and lastMigratedDataSize are
 * reset at the start of each load and advanced by insertRow and sendBatch, so a bridge loads one
 * table at a time.
 */
package com.drararix.common;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.dbhandler.enterprisedb.RedwoodBridge;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.OracleTypes;

/**
 * Copies a table's rows into a PostgreSQL-family target with a prepared
 * INSERT INTO <target table> VALUES (?, ..., ?). Safe mode inserts one row per statement in
 * auto-commit mode; batch mode sends batches in a transaction each, and a failed batch is rolled
 * back, counted on the table and sent again one row at a time. A row the target rejects is
 * logged and skipped.
 */
public class MTKInsertBridge extends MTKBridge {

    /**
     * Rows fetched from the source per round trip; with a PostgreSQL-family source this only
     * streams while the source is out of auto-commit, which load arranges.
     */
    private static final int FETCH_SIZE = 100;

    /**
     * Position of the row being handled within the table, used only in log messages for rejected
     * rows; a successful batch advances it by the batch size at once.
     */
    private long rowNumber;

    public MTKInsertBridge(IMTKConnection srcConn, IMTKConnection targetConn) {
        super(srcConn, targetConn);
    }

    @Override
    public long setTableData(Table table, int batchSize, DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType) throws SQLException, IOException {
        // A batch size of zero or less is raised to 1, so sendBatch runs after every row, each in
        // its own transaction.
        return load(table, Math.max(1, batchSize), sourceDBType, targetDBType, false);
    }

    @Override
    public long setTableDataInSafeMode(Table table, DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType) throws SQLException, IOException {
        // Batch size 1 with safeMode true: every row is its own auto-committed INSERT.
        return load(table, 1, sourceDBType, targetDBType, true);
    }

    private long load(Table table, int batchSize, DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType, boolean safeMode) throws SQLException {
        // Both counters restart here, so getLastMigratedDataSize reports only this table.
        lastMigratedDataSize = 0;
        rowNumber = 0;
        long rows = 0;
        Connection source = srcConn.getConnection();
        Connection target = targetConn.getConnection();
        boolean pgSource = sourceDBType == DATABASE_TYPE.POSTGRESQL || sourceDBType == DATABASE_TYPE.ENTERPRISEDB;
        // pgjdbc streams with a fetch size only inside a transaction; a source already in one
        // (an exported snapshot session) is left as it is.
        boolean ownSourceTransaction = pgSource && source.getAutoCommit();
        // Remembered so the finally block can give the target back in the mode the caller had.
        boolean targetAutoCommit = target.getAutoCommit();
        try (Statement stmt = source.createStatement()) {
            if (ownSourceTransaction)
                source.setAutoCommit(false);
            stmt.setFetchSize(FETCH_SIZE);
            try (ResultSet rs = stmt.executeQuery(table.getSelectSQL(sourceDBType))) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int count = rsmd.getColumnCount();
                // The INSERT names no columns, so the SELECT's columns must match the target
                // table's columns in order; a 3-column result gives INSERT INTO t VALUES (?, ?,
                // ?).
                StringBuilder sql = new StringBuilder("INSERT INTO ")
                        .append(table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false)).append(" VALUES (");
                for (int i = 0; i < count; i++)
                    sql.append(i == 0 ? "?" : ", ?");
                try (PreparedStatement ps = target.prepareStatement(sql.append(')').toString())) {
                    // Parameter kinds are read once per table, before any row, because readRow
                    // consults them for every row.
                    boolean[] booleanTarget = new boolean[count];
                    boolean[] binaryTarget = new boolean[count];
                    targetKinds(ps, booleanTarget, binaryTarget);
                    // Auto-commit is on in safe mode so each executeUpdate commits alone, and off
                    // in batch mode so sendBatch commits each batch itself.
                    target.setAutoCommit(safeMode);
                    List<Object[]> batch = new ArrayList<Object[]>();
                    while (rs.next()) {
                        Object[] row = readRow(rs, rsmd, pgSource, sourceDBType, booleanTarget, binaryTarget);
                        if (safeMode) {
                            if (insertRow(ps, row, table, true))
                                rows++;
                        } else {
                            batch.add(row);
                            // With batchSize 100 and 250 rows, batches are sent after rows 100 and
                            // 200, and the remaining 50 after the loop.
                            if (batch.size() >= batchSize)
                                rows += sendBatch(target, ps, batch, table);
                        }
                    }
                    // Flushes the last partial batch; in safe mode the list is never filled.
                    if (!batch.isEmpty())
                        rows += sendBatch(target, ps, batch, table);
                }
            }
        } finally {
            try {
                // In batch mode anything not yet committed, such as a batch cut off by an
                // exception, is discarded before auto-commit is restored; after a normal finish
                // nothing is pending.
                if (!safeMode && !target.getAutoCommit())
                    target.rollback();
                target.setAutoCommit(targetAutoCommit);
                // The source transaction only read data, so rolling it back simply ends it before
                // auto-commit is restored.
                if (ownSourceTransaction) {
                    source.rollback();
                    source.setAutoCommit(true);
                }
            } catch (SQLException e) {
                // A failure here is only logged, so it neither hides an exception already leaving
                // the try block nor replaces the row count.
                Utility.getLogger().warn("Resetting the connections after loading " + table.getName() + " failed: " + e.getMessage());
            }
        }
        return rows;
    }

    /**
     * Marks the parameters whose target column is boolean (a numeric source value goes in as
     * value != 0) and those that are binary (a binary source value goes in as bytes, otherwise as
     * text). Without type information every parameter counts as binary and none as boolean.
     */
    private static void targetKinds(PreparedStatement ps, boolean[] booleanTarget, boolean[] binaryTarget) throws SQLException {
        // Binary by default, so without metadata a binary source value stays bytes.
        Arrays.fill(binaryTarget, true);
        try {
            ParameterMetaData pmd = ps.getParameterMetaData();
            for (int i = 0; i < booleanTarget.length; i++) {
                int type = pmd.getParameterType(i + 1);
                String name = pmd.getParameterTypeName(i + 1);
                // The type-name test also marks a boolean parameter that the driver reports under
                // another type code, such as BIT.
                booleanTarget[i] = type == Types.BOOLEAN || "bool".equalsIgnoreCase(name) || "boolean".equalsIgnoreCase(name);
                binaryTarget[i] = type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
            }
        } catch (SQLFeatureNotSupportedException e) {
            // no type information
        }
    }

    /**
     * The row's values as byte[] (binary data for a binary column, BLOB), Boolean, BigDecimal,
     * Double, Timestamp or String (any other type, in the text form the target parses); null for
     * SQL NULL. A PostgreSQL-family source gives the server's own text for all but binary data.
     */
    private static Object[] readRow(ResultSet rs, ResultSetMetaData rsmd, boolean pgSource, DATABASE_TYPE sourceDBType,
            boolean[] booleanTarget, boolean[] binaryTarget) throws SQLException {
        Object[] row = new Object[booleanTarget.length];
        for (int i = 1; i <= row.length; i++) {
            int type = rsmd.getColumnType(i);
            Object value;
            // A binary source column bound to a non-binary parameter falls through to getString
            // below and is sent as text.
            boolean binarySource = type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
            if (binarySource && binaryTarget[i - 1]) {
                value = rs.getBytes(i);
            } else if (type == Types.BLOB) {
                Blob b = rs.getBlob(i);
                // A BLOB is always read whole as bytes, whatever the target parameter kind.
                value = b == null ? null : b.getBytes(1, (int) b.length());
            } else if (type == Types.CLOB || type == Types.NCLOB) {
                Clob c = rs.getClob(i);
                value = c == null ? null : c.getSubString(1, (int) c.length());
            } else if (pgSource || binarySource) {
                value = rs.getString(i);
            } else {
                switch (type) {
                    case Types.TINYINT:
                    case Types.SMALLINT:
                    case Types.INTEGER:
                    case Types.BIGINT:
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                        value = rs.getBigDecimal(i);
                        break;
                    case Types.REAL:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                    case OracleTypes.BINARY_FLOAT:
                    case OracleTypes.BINARY_DOUBLE:
                        double d = rs.getDouble(i);
                        // getDouble returns 0 for NULL, so wasNull tells a real 0 from NULL.
                        value = rs.wasNull() ? null : Double.valueOf(d);
                        break;
                    case Types.BIT:
                    case Types.BOOLEAN:
                        value = rs.getObject(i);
                        // A driver returning some other object, such as a number, gets its text
                        // form instead.
                        if (value != null && !(value instanceof Boolean))
                            value = rs.getString(i);
                        break;
                    case Types.DATE:
                    case Types.TIMESTAMP:
                    case Types.TIMESTAMP_WITH_TIMEZONE:
                    case OracleTypes.TIMESTAMPTZ:
                    case OracleTypes.TIMESTAMPLTZ:
                        value = rs.getTimestamp(i);
                        break;
                    case Types.STRUCT:
                        value = RedwoodBridge.toPGRowLiteral(rs.getObject(i));
                        break;
                    case OracleTypes.INTERVALDS:
                    case OracleTypes.INTERVALYM:
                        value = rs.getString(i);
                        // Interval text is rewritten only for an Oracle source; other sources pass
                        // the driver's text as is.
                        if (sourceDBType == DATABASE_TYPE.ORACLE)
                            value = RedwoodBridge.getPGIntervalString((String) value);
                        break;
                    default:
                        value = rs.getString(i);
                }
            }
            // NUL removal runs before the boolean conversion, so any string reaching toBoolean is
            // already cleaned.
            if (value instanceof String)
                value = removeNullChars((String) value);
            // For example NUMBER 0 into a boolean column becomes false and 2 becomes true; see
            // toBoolean.
            if (value != null && booleanTarget[i - 1])
                value = toBoolean(value);
            row[i - 1] = value;
        }
        return row;
    }

    /** PostgreSQL text cannot hold a NUL character: it is replaced or dropped as configured. */
    private static String removeNullChars(String s) {
        // A string without NUL is returned as the same object. With removal configured, a\0b
        // becomes ab.
        if (s.indexOf('\0') < 0)
            return s;
        return MigrationToolkit.replaceNullChar() ? s.replace('\0', MigrationToolkit.nullReplacementChar()) : s.replace("\0", "");
    }

    private static Object toBoolean(Object value) {
        try {
            // BigDecimal 0.00 has signum 0 and gives false, Double -1.5 gives true, and the string
            // " 1 " is trimmed and gives true.
            if (value instanceof BigDecimal)
                return ((BigDecimal) value).signum() != 0;
            if (value instanceof Double)
                return ((Double) value).doubleValue() != 0;
            if (value instanceof String)
                return new BigDecimal(((String) value).trim()).signum() != 0;
        } catch (NumberFormatException e) {
            // not a number: the target reads the text itself (true, t, yes...)
        }
        // A non-numeric string such as yes, or a value of any other type, is passed on unchanged.
        return value;
    }

    private static void bind(PreparedStatement ps, Object[] row) throws SQLException {
        for (int i = 0; i < row.length; i++) {
            Object v = row[i];
            // NULL is bound without a type, leaving the server to infer it from the column.
            if (v == null)
                ps.setNull(i + 1, Types.NULL);
            else if (v instanceof byte[])
                ps.setBytes(i + 1, (byte[]) v);
            else if (v instanceof Boolean)
                ps.setBoolean(i + 1, (Boolean) v);
            else if (v instanceof BigDecimal)
                ps.setBigDecimal(i + 1, (BigDecimal) v);
            else if (v instanceof Double)
                ps.setDouble(i + 1, (Double) v);
            else if (v instanceof Timestamp)
                ps.setTimestamp(i + 1, (Timestamp) v);
            else
                // untyped text: the server converts it to the column's type
                ps.setObject(i + 1, v.toString(), Types.OTHER);
        }
    }

    /**
     * Counts bytes for binary data, characters for text and a flat 8 for any other non-null value;
     * a row of 3 bytes, the text abc and a number gives 3 + 3 + 8 = 14, and NULLs add nothing.
     */
    private static long sizeOf(Object[] row) {
        long size = 0;
        for (Object v : row) {
            if (v instanceof byte[])
                size += ((byte[]) v).length;
            else if (v instanceof String)
                size += ((String) v).length();
            else if (v != null)
                size += 8;
        }
        return size;
    }

    /** Inserts one row (auto-commit on); a rejected row is logged and, if asked, counted on the table. */
    private boolean insertRow(PreparedStatement ps, Object[] row, Table table, boolean countFailure) {
        // Counted before the attempt, so a rejected row still gets its own number in the log.
        rowNumber++;
        try {
            bind(ps, row);
            ps.executeUpdate();
            // Size is added only after the server accepted the row.
            lastMigratedDataSize += sizeOf(row);
            return true;
        } catch (SQLException e) {
            Utility.getLogger().error("Row " + rowNumber + " of table " + table.getName() + " was not loaded: " + e.getMessage());
            // countFailure is false when called from sendBatch, whose failed batch was already
            // counted, so one bad batch adds one failure rather than one per rejected row.
            if (countFailure)
                table.incrementBatchFailureCount();
            return false;
        }
    }

    /** Sends the rows as one batch and commits; on failure rolls back and inserts them one by one. */
    private long sendBatch(Connection target, PreparedStatement ps, List<Object[]> batch, Table table) throws SQLException {
        try {
            for (Object[] row : batch) {
                bind(ps, row);
                ps.addBatch();
            }
            // Commit and size counting happen only when the whole batch was accepted; any failure
            // goes to the catch with none of the batch kept.
            ps.executeBatch();
            target.commit();
            for (Object[] row : batch)
                lastMigratedDataSize += sizeOf(row);
            rowNumber += batch.size();
            return batch.size();
        } catch (SQLException e) {
            // Rolling back discards whatever the failed batch wrote, and clearBatch drops the
            // queued parameter sets so the single-row inserts below do not send them again.
            target.rollback();
            ps.clearBatch();
            table.incrementBatchFailureCount();
            // The chained exception, when the driver sets one, is logged in place of the outer
            // message.
            SQLException next = e.getNextException();
            Utility.getLogger().warn("A batch of " + batch.size() + " rows failed for table " + table.getName()
                    + "; loading these rows one at a time. " + (next != null ? next.getMessage() : e.getMessage()));
            long loaded = 0;
            // Auto-commit is switched on so each single-row insert commits alone and one rejected
            // row cannot undo the others; it is turned off again for the following batches.
            target.setAutoCommit(true);
            for (Object[] row : batch) {
                if (insertRow(ps, row, table, false))
                    loaded++;
            }
            target.setAutoCommit(false);
            return loaded;
        } finally {
            // The list is emptied on every outcome, so load starts collecting the next batch from
            // zero.
            batch.clear();
        }
    }
}
