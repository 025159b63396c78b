/*
 * Static header values, null until assigned, kept apart from ConstantBase's same-named fields.
 */
package vn.com.mimenix.clipvn.util;

public class ConstantHeader {
    /*HeaderVega*/
    public static String VALUE_HEADER_CONTENT_TYPE;
    public static String VALUE_HEADER_CLIENT_SECRET;
    public static String VALUE_HEADER_CLIENT_ID;
    public static String VALUE_HEADER_ACCEPT_LANGUAGE;
}
