package com.drararix.schema.metadata;

/** A trigger: its table, timing and event, and its body as the source reader builds it. */
public class Trigger {

    private final String name;
    private Table table = null;
    private String triggerType = null;
    private String triggeringEvent = null;
    private String body = null;
    private String description = null;
    private String ownerName = null;
    private String tableOwnerName = null;
    private boolean whenClause = false;
    private String whenClauseDef = null;

    public Trigger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @param table the table the trigger is on (null for a schema-level trigger)
     * @param triggerType timing as the source gives it, e.g. BEFORE EACH ROW or AFTER
     * @param triggeringEvent e.g. INSERT OR UPDATE
     */
    public void setDetails(Table table, String triggerType, String triggeringEvent) {
        this.table = table;
        this.triggerType = triggerType;
        this.triggeringEvent = triggeringEvent;
    }

    public Table getTable() {
        return table;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerName(String owner) {
        ownerName = owner;
    }

    public void setTableOwnerName(String owner) {
        tableOwnerName = owner;
    }

    public boolean hasWhenClause() {
        return whenClause;
    }

    public void setWhenClause(boolean hasWhenClause) {
        whenClause = hasWhenClause;
    }

    public String getWhenClauseDef() {
        return whenClauseDef;
    }

    public void setWhenClauseDef(String def) {
        whenClauseDef = def;
    }
}
