/*
 * Describes one table by its name and its column descriptions.
 */
package vn.com.mimenix.projectbase.db;

import java.util.List;

public class DatabaseSchemaTable {
    public String name;
    public List<DatabaseSchemaField> columns;
}
