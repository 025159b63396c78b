/*
 * Holds one adapter-wide constant, NO_CUSTOM_DEFAULT, fixed at -1.
 */
package vn.com.mimenix.projectbase.adapter;

public interface AdapterConstant {

    public static final int NO_CUSTOM_DEFAULT= -1;

}
