package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * The answer type of a one-button measurement frame (0x32). The app never starts one, so it
 * carries nothing.
 */
public class OneButtonMeasurementBean {
}
