package com.drararix.schema.metadata;

// SKELETON (generated, to be replaced)
import java.sql.*;
import java.util.*;
import java.io.*;
import com.drararix.*;
import com.drararix.common.*;
import com.drararix.common.MTKConstants.*;
import com.drararix.schema.metadata.*;
import com.drararix.schema.metadata.Package;
import com.drararix.schema.metadata.DataType;

public class Schema {
    public String getName() { return null; }
    public boolean isCaseSensitive() { return false; }
    public void addTable(Table table) {}
    public void addView(View view) {}
    public void addMaterializedView(MaterializedView view) {}
    public void addProcedure(Procedure proc) {}
    public void addFunction(Function func) {}
    public void addPackage(Package pack) {}
    public void addTrigger(Trigger trigger) {}
    public void addSequence(Sequence seq) {}
    public void addSynonym(Synonym syn) {}
    public void addConstraint(Constraint constraint) {}
    public void addIndex(Index index) {}
    public void addObjectType(ObjectType type) {}
    public void addInvalidObjects(InvalidObject io) {}
    public void addDBLink(DBLink link) {}
    public void addRole(Role role) {}
    public void addUser(User user) {}
    public void addProfile(Profile profile) {}
    public void addGrant(Grant grant) {}
    public ConstraintList getConstraints() { return null; }
    public IndexList getIndexes() { return null; }
    public FunctionList getFunctions() { return null; }
    public ProcedureList getProcedures() { return null; }
    public ProfileList getProfiles() { return null; }
    public void clearConstraintsList() {}
    public void clearIndexesList() {}
    public String getTableColumnsFilter(String tableName) { return null; }
    public void setAllChildPartitionTables(ArrayList<String> tables) {}
    public void setPartitionTableMap(Map<String,String> map) {}
    public void checkParentChildPartitionMapping(Table table) {}
}
