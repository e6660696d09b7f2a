/*
 * Formats a millisecond timestamp as local date and time text, with a new formatter on each call
 * so no SimpleDateFormat is shared.
 */
package selvolor.com.adriano.wearfit.mylibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /** The local time as yyyy-MM-dd HH:mm:ss. */
    public static String toStrTime(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeInMillis));
    }
}
