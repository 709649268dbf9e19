/*
 * Checks how Column maps source type names from several databases to DataType, including an
 * unknown name that must throw MTKException. It also checks how addDetail refines the type from a
 * column's details.
 */
package com.drararix.schema.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.drararix.MTKException;
import com.drararix.schema.metadata.Column.DataType;

import org.junit.Test;

/** The source type mapping that the data paths and the transforms read. */
public class ColumnTest
{
	@Test
	public void mapsSourceTypeNames() throws MTKException
	{
		String[][] cases = {
			{ "VARCHAR2", "VARCHAR" }, { "NUMBER", "NUMERIC" }, { "TIMESTAMP(6) WITH TIME ZONE", "TIMESTAMP" },
			{ "INTERVAL DAY(2) TO SECOND(6)", "INTERVAL" }, { "BLOB", "BYTEA" }, { "CLOB", "TEXT" },
			{ "nvarchar", "NVARCHAR" }, { "int identity", "INTEGER" }, { "money", "MONEY" }, { "boolean", "BOOLEAN" },
			{ "uniqueidentifier", "GUID" }, { "varbinary", "BYTEA" }, { "_int4", "ARRAY" }, { "timestamptz", "TIMESTAMP" },
		};
		for (String[] c : cases)
			assertEquals(c[0], DataType.valueOf(c[1]), Column.getDataType(c[0]));
		try {
			Column.getDataType("NO_SUCH_TYPE");
			fail("an unknown type name must throw");
		} catch (MTKException expected) {
		}
	}

	@Test
	public void detailsRefineTheType()
	{
		Column whole = new Column("N");
		whole.addDetail("NUMBER", 22, 6, 0, "Y", false, null, null, null);
		Column unbounded = new Column("V");
		unbounded.addDetail("varchar", -1, 0, 0, "NO", false, null, null, null);
		Column object = new Column("O");
		object.addDetail("ADDRESS_T", 0, 0, 0, "Y", false, null, null, null);
		// After addDetail, a NUMBER whose last numeric argument is 0 gives INTEGER and a varchar
		// of size -1 gives TEXT. An unknown name gives OTHER here, not the exception that
		// getDataType throws above.
		assertEquals(DataType.INTEGER, whole.getDataType());
		assertEquals(DataType.TEXT, unbounded.getDataType());
		assertEquals(DataType.OTHER, object.getDataType());
	}
}
