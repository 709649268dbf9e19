package com.drararix;

import com.drararix.schema.metadata.Table;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracks the outcome of each table's data load; the loader threads report to it concurrently. A
 * table's last report counts: a table that failed in fast mode and then loaded in the batched
 * retry counts as loaded, and a started table that never reported success counts as failed.
 */
public class MigrationSummary {

    private enum State { STARTED, LOADED, FAILED }

    private final Map<String, State> tables = new LinkedHashMap<String, State>();

    public synchronized void alertNewTable(Table table) {
        tables.put(table.getFullName(), State.STARTED);
    }

    public synchronized void alertSuccessTable(Table table) {
        tables.put(table.getFullName(), State.LOADED);
    }

    public synchronized void alertFailTable(Table table) {
        tables.put(table.getFullName(), State.FAILED);
    }

    /** Tables whose load was started. */
    public synchronized int getTableCount() {
        return tables.size();
    }

    /** Tables whose last report was a success. */
    public synchronized int getSuccessCount() {
        return count(State.LOADED);
    }

    /** Tables that failed or never finished. */
    public synchronized int getFailCount() {
        return tables.size() - count(State.LOADED);
    }

    private int count(State state) {
        int n = 0;
        for (State s : tables.values()) {
            if (s == state)
                n++;
        }
        return n;
    }

    /** Logs the counts and the names of the tables that were not loaded. */
    public synchronized void printSummary() {
        StringBuilder failed = new StringBuilder();
        for (Map.Entry<String, State> e : tables.entrySet()) {
            if (e.getValue() != State.LOADED)
                failed.append(failed.length() == 0 ? "" : ", ").append(e.getKey());
        }
        Utility.getLogger().info("Tables: " + getTableCount() + ", loaded: " + getSuccessCount()
                + ", failed: " + getFailCount());
        if (failed.length() > 0)
            Utility.getLogger().info("Tables not loaded: " + failed);
    }
}
