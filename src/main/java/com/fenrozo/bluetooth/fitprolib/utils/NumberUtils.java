/*
 * Joins two byte arrays into a new array and leaves both inputs unchanged.
 */
package com.fenrozo.bluetooth.fitprolib.utils;

public class NumberUtils {

    /**
     * first followed by second.
     */
    public static byte[] combineBytes(byte[] first, byte[] second) {
        // A null argument throws NullPointerException, and an empty array adds nothing.
        byte[] bytes = new byte[first.length + second.length];
        System.arraycopy(first, 0, bytes, 0, first.length);
        System.arraycopy(second, 0, bytes, first.length, second.length);
        return bytes;
    }
}
