/*
 * Collects everything read from one source schema. Readers add objects through the add methods,
 * and the getters hand back the backing collections themselves, so later stages see and change the
 * same lists. getTable finds a table by the quoted form Table stores or by its bare dictionary
 * name. For EDB sources, the map given to setPartitionTableMap lets
 * checkParentChildPartitionMapping tie each child partition table to its parent. The parent object
 * is linked only when it was added before the child is checked.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A schema and the objects read from it. */
public class Schema {

    private final String name;
    /**
     * Table reads this when it builds the source SELECT: when true, the schema name is
     * double-quoted there even if it carries no quotes itself.
     */
    private final boolean caseSensitive;

    private final List<Table> tables = new ArrayList<Table>();
    private final List<View> views = new ArrayList<View>();
    private final MaterializedViewList materializedViews = new MaterializedViewList();
    private final SequenceList sequences = new SequenceList();
    private final ConstraintList constraints = new ConstraintList();
    private final IndexList indexes = new IndexList();
    private final List<Trigger> triggers = new ArrayList<Trigger>();
    private final ProcedureList procedures = new ProcedureList();
    private final FunctionList functions = new FunctionList();
    private final PackageList packages = new PackageList();
    private final List<Synonym> synonyms = new ArrayList<Synonym>();
    private final ObjectTypeList objectTypes = new ObjectTypeList();
    private final InvalidObjectList invalidObjects = new InvalidObjectList();
    private final DBLinkList dbLinks = new DBLinkList();
    private final RoleList roles = new RoleList();
    private final List<User> users = new ArrayList<User>();
    private final ProfileList profiles = new ProfileList();
    private final GrantList grants = new GrantList();

    /**
     * Keyed by the table name exactly as the caller passes it; a later setTableColumnsFilter for
     * the same key replaces the earlier column list.
     */
    private final Map<String, String> tableColumnsFilter = new HashMap<String, String>();
    private List<String> allChildPartitionTables = null;
    /**
     * Stays null until setPartitionTableMap is called, and while null
     * checkParentChildPartitionMapping returns at once.
     */
    private Map<String, String> partitionTableMap = null;

    /**
     * @param name the name as given (getName() returns it unchanged)
     * @param caseSensitive the name needs double quotes
     */
    public Schema(String name, boolean caseSensitive) {
        this.name = name;
        this.caseSensitive = caseSensitive;
    }

    public String getName() {
        return name;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    public List<Table> getTables() {
        // The live list, not a copy: a table added to it directly skips addTable but is still
        // found by getTable.
        return tables;
    }

    /** The table named name as Table.getName() gives it, or by its unquoted name; null if none. */
    public Table getTable(String name) {
        // The first pass compares against the stored form, so a quoted request such as "Order
        // Details" matches a table stored quoted.
        for (Table table : tables) {
            if (table.getName().equals(name))
                return table;
        }
        // The second pass compares bare names: Order Details unquotes to itself and matches the
        // stored "Order Details" through getShortName; a null request matches nothing and returns
        // null.
        for (Table table : tables) {
            if (table.getShortName().equals(Table.unquote(name)))
                return table;
        }
        return null;
    }

    public void addView(View view) {
        views.add(view);
    }

    public List<View> getViews() {
        return views;
    }

    public void addMaterializedView(MaterializedView view) {
        materializedViews.add(view);
    }

    public MaterializedViewList getMaterializedViews() {
        return materializedViews;
    }

    public void addSequence(Sequence seq) {
        sequences.add(seq);
    }

    public SequenceList getSequences() {
        return sequences;
    }

    public void addConstraint(Constraint constraint) {
        constraints.add(constraint);
    }

    public ConstraintList getConstraints() {
        return constraints;
    }

    public void clearConstraintsList() {
        // Calls clear on the same instance that getConstraints hands out, so anyone holding that
        // list is affected too.
        constraints.clear();
    }

    public void addIndex(Index index) {
        indexes.add(index);
    }

    public IndexList getIndexes() {
        return indexes;
    }

    public void clearIndexesList() {
        indexes.clear();
    }

    public void addTrigger(Trigger trigger) {
        triggers.add(trigger);
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public void addProcedure(Procedure proc) {
        procedures.add(proc);
    }

    public ProcedureList getProcedures() {
        return procedures;
    }

    public void addFunction(Function func) {
        functions.add(func);
    }

    public FunctionList getFunctions() {
        return functions;
    }

    public void addPackage(Package pack) {
        packages.add(pack);
    }

    public PackageList getPackages() {
        return packages;
    }

    public void addSynonym(Synonym syn) {
        synonyms.add(syn);
    }

    public List<Synonym> getSynonyms() {
        return synonyms;
    }

    public void addObjectType(ObjectType type) {
        objectTypes.add(type);
    }

    public ObjectTypeList getObjectTypes() {
        return objectTypes;
    }

    public void addInvalidObjects(InvalidObject io) {
        invalidObjects.add(io);
    }

    public InvalidObjectList getInvalidObjects() {
        return invalidObjects;
    }

    public void addDBLink(DBLink link) {
        dbLinks.add(link);
    }

    public DBLinkList getDBLinks() {
        return dbLinks;
    }

    public void addRole(Role role) {
        roles.add(role);
    }

    public RoleList getRoles() {
        return roles;
    }

    public void addUser(User user) {
        users.add(user);
    }

    public List<User> getUsers() {
        return users;
    }

    public void addProfile(Profile profile) {
        profiles.add(profile);
    }

    public ProfileList getProfiles() {
        return profiles;
    }

    public void addGrant(Grant grant) {
        grants.add(grant);
    }

    public GrantList getGrants() {
        return grants;
    }

    /** Sets the columns (comma-separated) to leave out when reading the table. */
    public void setTableColumnsFilter(String tableName, String commaSepColumnNames) {
        tableColumnsFilter.put(tableName, commaSepColumnNames);
    }

    /** The comma-separated columns to leave out of the table; null when none. */
    public String getTableColumnsFilter(String tableName) {
        return tableColumnsFilter.get(tableName);
    }

    /** The backing tables of all partitions (EDB source). */
    public void setAllChildPartitionTables(ArrayList<String> tables) {
        allChildPartitionTables = tables;
    }

    /** Partition backing tables to their parent, both as "schema.table" (EDB source). */
    public void setPartitionTableMap(Map<String, String> map) {
        partitionTableMap = map;
    }

    /**
     * Marks the table as a child partition table when the partition map lists it, and links it to
     * its parent when the parent was read already.
     */
    public void checkParentChildPartitionMapping(Table table) {
        if (partitionTableMap == null)
            return;
        // Map keys are schema.table, built from the schema name as given and the table's stored
        // name, which may be quoted; e.g. schema hr with table emp_p1 looks up hr.emp_p1.
        String prefix = name + ".";
        String parent = partitionTableMap.get(prefix + table.getName());
        // A missing entry means the table is not a child partition; an entry mapping the table to
        // itself is treated the same, so a table never becomes its own parent.
        if (parent == null || parent.equals(prefix + table.getName()))
            return;
        // Strips this schema's prefix, so hr.emp becomes emp; a parent without the prefix is
        // passed to getTable unchanged.
        String parentName = parent.startsWith(prefix) ? parent.substring(prefix.length()) : parent;
        // The child is marked even when getTable returns null; then only the parent's name is
        // kept, and no Table gets its isParent flag set.
        table.setParentPartition(parentName, getTable(parentName));
    }
}
