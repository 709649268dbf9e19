/*
 * Represents a privilege grant, either on an object or as a role membership, as chosen by
 * PRIV_TYPE. The privilege serves as the name and the owner as the schema, and getFullName is
 * overridden to give readable text for each kind.
 */
package com.drararix.schema.metadata;

/** Privilege grant
 * 
 */

public class Grant extends DBObject
{
	public enum PRIV_TYPE {
		OBJECT, 
		ROLE;
		
		/**
		 * Returns a capitalised label, Object or Role, rather than the constant name.
		 */
		public String getString(){
			switch(this) {
				case OBJECT:
					return "Object";
					
				case ROLE:
					return "Role";
				default:
					throw new AssertionError("Unknown type: "+this);
			}
		}
	};

	// sample role:  GRANT view_privs TO user1;
	// public grants: REVOKE CREATE, USAGE ON SCHEMA public FROM PUBLIC;
	private String grantee;
	private String owner;
	private String objectName;
	private String grantor;
	private String privilege;
	private boolean grantable;
	/**
	 * Grants count as object grants unless they are set to ROLE.
	 */
	private PRIV_TYPE privilegeType = PRIV_TYPE.OBJECT;
	
	public String getGrantee() {
		return grantee;
	}
	public void setGrantee(String grantee) {
		this.grantee = grantee;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public String getGrantor() {
		return grantor;
	}
	public void setGrantor(String grantor) {
		this.grantor = grantor;
	}
	public String getPrivilege() {
		return privilege;
	}
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
	public boolean isGrantable() {
		return grantable;
	}
	public void setGrantable(boolean grantable) {
		this.grantable = grantable;
	}
	public PRIV_TYPE getPrivilegeType() {
		return privilegeType;
	}
	public void setPrivilegeType(PRIV_TYPE privilegeType) {
		this.privilegeType = privilegeType;
	}

	@Override
	public String getName() {
		return getPrivilege();
	}
	
	@Override
	public DBObject getParent() {
		return null;
	}
	@Override
	public String getSchema() {
		return getOwner();
	}

	@Override
	public String getFullName() {
		// For OBJECT, privilege SELECT, owner hr, object emp and grantee bob give SELECT on hr.emp
		// to bob. ROLE uses only the object name and grantee, so it gives view_privs to user1.
		if(privilegeType == PRIV_TYPE.OBJECT)
			return getPrivilege() + " on " + getSchema() + "." + getObjectName() + " to " + getGrantee();
		else
			return getObjectName() + " to " + getGrantee();
	}
	
}
