/*
 * Holds a data type's catalog attributes as a DBObject with no parent, whose schema is the stored
 * schemaName. Most members are plain getters and setters. TypType marks a type as composite or
 * enumeration and prints as a one-letter code. Two formatting methods turn the column list and the
 * label list into comma-separated text, and the label method quotes each label for SQL.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** Data type
 * 
 */

public class DataType extends DBObject
{
	public enum TypType {
		COMPOSITE,
		ENUMERATION;
		
		/**
		 * Prints the one-letter code c or e rather than the constant name.
		 */
		public String toString() {
			switch(this) {
				case COMPOSITE:
					return "c";
					
				case ENUMERATION:
					return "e";
					
			default:
				throw new AssertionError("Unknown type: "+this);
			}
		}
	}

	private String name;
	/**
	 * Both lists start empty rather than null, so the formatting methods work before any setter
	 * runs. The setters replace a list by reference.
	 */
	private ArrayList<String>  typeColumnsList = new ArrayList<String>();
	private ArrayList<String>  typeLablesList = new ArrayList<String>();
	private String oid;
	private TypType typType;
	private String typRelId;
	private boolean isRecordType;
	private String internalLength;
	private String delimeter;
	private String element;
	private String inputfunction;
	private String outputFunction;
	private String typModInFunction;
	private String typModOutFunction;
	private String typAlign;
	private String typDefault;
	private String typStorage;
	private String schemaName;

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public DataType(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getTypeColumnsList() {
		return typeColumnsList;
	}

	public void setTypeColumnsList(ArrayList<String> typeColumnsList) {
		this.typeColumnsList = typeColumnsList;
	}

	public ArrayList<String> getTypeLabelsList() {
		return typeLablesList;
	}

	public void setTypeLabelsList(ArrayList<String> typeLabelsList) {
		this.typeLablesList = typeLabelsList;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public TypType getTypType() {
		return typType;
	}

	public void setTypType(TypType typType) {
		this.typType = typType;
	}

	public String getTypRelId() {
		return typRelId;
	}

	public void setTypRelId(String typRelId) {
		this.typRelId = typRelId;
	}

	public boolean isRecordType() {
		return isRecordType;
	}

	public void setIsRecordType(boolean isRecordType) {
		this.isRecordType = isRecordType;
	}

	public String getInternalLength() {
		return internalLength;
	}

	public void setInternalLength(String internalLength) {
		this.internalLength = internalLength;
	}

	public String getDelimeter() {
		return delimeter;
	}

	public void setDelimeter(String delimeter) {
		this.delimeter = delimeter;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getInputfunction() {
		return inputfunction;
	}

	public void setInputfunction(String inputfunction) {
		this.inputfunction = inputfunction;
	}

	public String getOutputFunction() {
		return outputFunction;
	}

	public void setOutputFunction(String outputFunction) {
		this.outputFunction = outputFunction;
	}

	public String getTypModInFunction() {
		return typModInFunction;
	}

	public void setTypModInFunction(String typModIn) {
		this.typModInFunction = typModIn;
	}

	public String getTypModOutFunction() {
		return typModOutFunction;
	}

	public void setTypModOutFunction(String typModOut) {
		this.typModOutFunction = typModOut;
	}

	public String getTypAlign() {
		return typAlign;
	}

	public void setTypAlign(String typAlign) {
		this.typAlign = typAlign;
	}

	public String getTypDefault() {
		return typDefault;
	}

	public void setTypDefault(String typDefault) {
		this.typDefault = typDefault;
	}

	public String getTypStorage() {
		return typStorage;
	}

	public void setTypStorage(String typStorage) {
		this.typStorage = typStorage;
	}

	@Override
	public DBObject getParent() {
		// With no parent, the inherited getFullName gives schemaName.name, or just the name when
		// schemaName is null; for example, public and mood give public.mood.
		return null;
	}

	@Override
	public String getSchema() {
		return schemaName;
	}
	
	/**
	 * Wraps each label in single quotes and doubles any embedded single quote, so it's becomes
	 * 'it''s'. Two labels a and b give 'a', 'b', and an empty list gives an empty string.
	 */
	public String getQuotedLableList(){
		String labels = "";
		for(int i=0;i<typeLablesList.size();i++){
			labels += "'" + typeLablesList.get(i).replace("'", "''") + "'";
			// The separator is added after every element except the last.
			if(i != (typeLablesList.size()-1)){
				labels+=", ";
			}
		}
		return labels;
	}
	/**
	 * Joins column entries with a comma and a space, adding no quotes; for example x and y give x,
	 * y, and an empty list gives an empty string.
	 */
	public String getQuotedColumnList(){
		String columns = "";
		for(int i=0;i<typeColumnsList.size();i++){
			columns += typeColumnsList.get(i);
			if(i != (typeColumnsList.size()-1)){
				columns+=", ";
			}
		}
		return columns;
	}
}
