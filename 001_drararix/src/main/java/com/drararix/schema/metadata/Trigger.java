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

public class Trigger {
    public Trigger(String name) {}
    public void setDetails(Table table, String triggerType, String triggeringEvent) {}
    public String getBody() { return null; }
    public void setBody(String body) {}
    public void setDescription(String description) {}
    public void setOwnerName(String owner) {}
    public void setTableOwnerName(String owner) {}
    public void setWhenClause(boolean hasWhenClause) {}
    public void setWhenClauseDef(String def) {}
}
