/*
 * Describes a domain: its base data type with length, precision and scale, a default value, and
 * named constraints. setDataTypeAttributes stores these attributes and builds the full type text
 * in one pass, so getFullDataTypeString stays null until it is called. getSchema and getParent
 * return null, so the inherited full name is just the domain name.
 */
package com.drararix.schema.metadata;

import java.util.Enumeration;
import java.util.Hashtable;

/** Domain
 * 
 */

public class Domain extends DBObject
{	
	private String name = null;
	private String dataType = null;
	private String defaultValue = null;
	/**
	 * Maps constraint name to definition, so each name appears at most once.
	 */
	private Hashtable<String, String> constraints = new Hashtable<String, String>();
	private int dataLength;
	private int dataPrecision;
	private int dataScale;
	private String udtType = null;
	private String fullDataTypeString = null;
	
	public Domain(String domainName)
	{
		name = domainName;
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public DBObject getParent() {
		return null;
	}

	@Override
	public String getSchema() {
		return null;
	}
	
	public String getDataType()
	{
		return dataType;
	}	
	/**
	 * dataType must be non-null, because it is compared with equalsIgnoreCase.
	 */
	public void setDataTypeAttributes(String dataType, int dataLength, int dataPrecision, int dataScale, String udtType)
	{
		this.dataType = dataType;
		this.dataLength = dataLength; 
		this.dataPrecision = dataPrecision; 
		this.dataScale = dataScale; 
		this.udtType = udtType;
		
		fullDataTypeString = this.dataType;
		
		// Character types with a positive length get that length, so VARCHAR with 30 becomes
		// VARCHAR(30). A character type with length 0 falls through to the precision test.
		if((dataType.equalsIgnoreCase("VARCHAR2") || dataType.equalsIgnoreCase("VARCHAR")
		   || dataType.equalsIgnoreCase("CHAR") || dataType.equalsIgnoreCase("CHARACTER") 
		   || dataType.equalsIgnoreCase("CHARACTER VARYING")) && dataLength > 0)
			
			fullDataTypeString += "(" + dataLength + ")";
		else
			if(!(dataType.equalsIgnoreCase("INTEGER") || dataType.equalsIgnoreCase("BIGINT") 
			   || dataType.equalsIgnoreCase("SMALLINT") || dataType.equalsIgnoreCase("TINYINT") 
			   || dataType.equalsIgnoreCase("SERIAL") || dataType.equalsIgnoreCase("SMALLSERIAL") 
			   || dataType.equalsIgnoreCase("BIGSERIAL")) && dataPrecision > 0)
			{
				// Any type outside the integer list with a positive precision gets precision, plus
				// scale when scale is positive: NUMERIC with 10 and 2 gives NUMERIC(10,2), and
				// with scale 0 gives NUMERIC(10). USER-DEFINED takes udtType as the whole text
				// only when its precision is not positive.
				fullDataTypeString += "(" + dataPrecision;
				if(dataScale > 0)
					fullDataTypeString += "," + dataScale;
				fullDataTypeString += ")";
			}
			else if (dataType.equalsIgnoreCase("USER-DEFINED"))
				fullDataTypeString = udtType;
	}
	
	public String getFullDataTypeString()
	{
		return fullDataTypeString;
	}
	
	public String getDefaultValue()
	{
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue; 
	}
	
	public void addConstraint(String name, String definition)
	{
		// A pair with a null name or definition is dropped, and a repeated name replaces the
		// earlier definition.
		if(name != null && definition != null)
			constraints.put(name, definition);
	}

	/** Get the domain constraints.
	 * @return Constraints.
	 */
	public String getConstraints()
	{
		String result = "";
		// Each constraint goes on its own line after a leading newline, so a non-empty result
		// starts with a newline. Hashtable order need not match the order of addConstraint calls.
		Enumeration keys = constraints.keys();
		
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = constraints.get(key);
			result += "\n" + "CONSTRAINT " + key + " " + value;
		}
		
		return result;
	}
	
	public int getDataScale()
	{
		return dataScale;
	}
	
	public int getDataLength()
	{
		return dataLength;
	}
	
	public int getDataPrecision()
	{
		return dataPrecision;
	}
}
