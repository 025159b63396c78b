/*
 * An empty base type, used as the element type of NativeBaseResponseObject's toList results.
 */
package vn.com.mimenix.clipvn.object;

public class NativeBaseObject {
}
