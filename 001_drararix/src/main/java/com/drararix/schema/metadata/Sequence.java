package com.drararix.schema.metadata;

/** A sequence; the numbers are kept as the source's text (Oracle bounds can have 28 digits). */
public class Sequence {

    private final String name;
    private final String schemaName;
    private final boolean caseSensitive;
    private String minValue = null;
    private String maxValue = null;
    private String increment = null;
    private String lastNumber = null;
    private long cacheSize = 0;
    private String cycleFlag = null;

    /** @param name the name as the source stores it (unquoted) */
    public Sequence(String name, String schemaName, boolean caseSensitive) {
        this.name = name;
        this.schemaName = schemaName;
        this.caseSensitive = caseSensitive;
    }

    public String getName() {
        return name;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setRange(String minValue, String maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    /** The next value the source sequence would hand out. */
    public String getLastNumber() {
        return lastNumber;
    }

    public void setLastNumber(String lastNumber) {
        this.lastNumber = lastNumber;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    /** Y when the sequence cycles, N otherwise (as set). */
    public String getCycleFlag() {
        return cycleFlag;
    }

    public void setCycleFlag(String cycleFlag) {
        this.cycleFlag = cycleFlag;
    }
}
