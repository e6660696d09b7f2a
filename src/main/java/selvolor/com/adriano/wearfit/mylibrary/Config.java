package selvolor.com.adriano.wearfit.mylibrary;

/**
 * What the connected band can do, as its version frame told it.
 */
public class Config {
    /** Whether the band measures the heart rate all day on its own. */
    public static boolean hasContinuousHeart = false;
}
