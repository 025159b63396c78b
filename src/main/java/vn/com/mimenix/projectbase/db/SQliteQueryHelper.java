/*
 * Holds the column-type enum; each constant's name matches an SQLite storage class keyword.
 */
package vn.com.mimenix.projectbase.db;

/**
 * SQLite helpers for the tables described by {@link Table} and {@link PropertyInfo}.
 */
public class SQliteQueryHelper {
    /**
     * SQLite column types a field can be stored as.
     */
    public enum DBType {
        INTEGER, REAL, TEXT, BLOB
    }
}
