package com.fenrozo.bluetooth.fitprolib.bluetooth;

/**
 * Number and byte conversions for the frames SendData builds.
 */
public class ByteUtil {

    /** A string of binary digits as a number, for example "0111" as 7. */
    public static int binaryToAlgorism(String binary) {
        int value = 0;
        for (int i = 0; i < binary.length(); i++) {
            value = value * 2 + (binary.charAt(i) - '0');
        }
        return value;
    }

    /** Two lower-case hex digits per byte. */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The bytes written as hex digits, two per byte. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Four bytes, most significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** The number in hex with an even count of digits, two per byte: 5 as "05", 360 as "0168". */
    public static String algorismToHEXString(int value) {
        String hex = Integer.toHexString(value);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }
}
