package selvolor.com.adriano.wearfit.mylibrary.utils;

import java.util.ArrayList;
import java.util.List;

public class DataHandUtils {

    /** Each byte as two upper-case hex digits, separated by spaces. */
    public static String bytesToHexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            if (hex.length() > 0)
                hex.append(' ');
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** Each byte as its unsigned value, 0 to 255. */
    public static List<Integer> bytesToArrayList(byte[] bytes) {
        List<Integer> values = new ArrayList<>();
        for (byte b : bytes)
            values.add(b & 0xFF);
        return values;
    }
}
