/*
 * Holds a database name, version number and its table descriptions.
 */
package vn.com.mimenix.projectbase.db;

import java.util.List;

public class DatabaseSchema {
    public String name;
    public int version;
    public List<DatabaseSchemaTable> tables;
}
