package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * The answer type of a sleep frame (0x52). The app never asks the band for one, so it carries
 * nothing; sleep arrives in the synced day frame (CurrentDataBean).
 */
public class SleepData {
}
