/*
 * Describes one column by name and whether it is a primary key.
 */
package vn.com.mimenix.projectbase.db;

public class DatabaseSchemaField {
    public String name;
    public Boolean isPrimary;
}
