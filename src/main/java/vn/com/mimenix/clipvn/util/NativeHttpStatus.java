/*
 * Apache HTTP status codes plus SC_PARSE_ERROR, -1, which no real status uses.
 */
package vn.com.mimenix.clipvn.util;

import org.apache.http.HttpStatus;

public interface NativeHttpStatus extends HttpStatus {
    int SC_PARSE_ERROR = -1;
}
