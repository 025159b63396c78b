/*
 * VegaObject subclass that carries a single public title string.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.VegaObject;

public class SaltObject extends VegaObject {
    public String title;
}
