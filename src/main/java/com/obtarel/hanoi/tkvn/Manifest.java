/*
 * Holds the string constant naming the package's C2D_MESSAGE permission.
 */
package com.obtarel.hanoi.tkvn;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.obtarel.hanoi.tkvn.permission.C2D_MESSAGE";
    }
}
