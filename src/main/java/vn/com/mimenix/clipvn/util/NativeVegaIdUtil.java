package vn.com.mimenix.clipvn.util;

/**
 * Utils for vegaId.
 */
public class NativeVegaIdUtil {
}
