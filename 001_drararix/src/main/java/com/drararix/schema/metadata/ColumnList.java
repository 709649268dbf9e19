package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/** List of Column objects, in column order. */
public class ColumnList {

    private final List<Column> list = new ArrayList<Column>();

    public ColumnList() {
    }

    public void add(Column column) {
        list.add(column);
    }

    public int size() {
        return list.size();
    }

    public Column get(int index) {
        return list.get(index);
    }

    /**
     * The column of that name: as getName() gives it (quoted or not), else by its unquoted name,
     * else (for a name the source does not treat as case-sensitive) ignoring case; null if none.
     */
    public Column get(String columnName) {
        if (columnName == null)
            return null;
        for (Column column : list) {
            if (columnName.equals(column.getName()))
                return column;
        }
        String raw = Table.unquote(columnName);
        for (Column column : list) {
            if (raw.equals(column.getRawName()))
                return column;
        }
        for (Column column : list) {
            if (!column.isCaseSensitive() && raw.equalsIgnoreCase(column.getRawName()))
                return column;
        }
        return null;
    }
}
