/*
 * serialize and deserialize are inverses: text from serialize read back by deserialize yields an
 * equal object graph.
 */
package selvolor.com.adriano.fitpro;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a Serializable object in a String (Java serialization, then Base64), for preferences.
 */
public class ObjectSerializer {

    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, which flushes its buffered bytes into the
        // array.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Malformed Base64 throws IllegalArgumentException, and a class the app lacks throws
     * ClassNotFoundException.
     */
    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        }
    }
}
