/*
 * Tests how SDKWrapper picks a band family from a device name. Each name list matches only the
 * exact, case-sensitive name. A null or empty name falls back to the name saved in the
 * "adriano_wearable" preferences. An unknown name still gets LeFunWrapper, but getSdkName returns
 * an empty string for it.
 */
package selvolor.com.adriano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selvolor.com.adriano.fitpro.FitProWrapper;
import selvolor.com.adriano.lefun.LeFunWrapper;
import selvolor.com.adriano.wearfit.WearFitWrapper;
import start.Host;

/** SDKWrapper's choice of band family by name, and its fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {
    private MainActivity activity;

    /**
     * Runs before each test and grants storage so the SDK is set up.
     */
    @Before
    public void start() {
        Host host = Host.start();
        host.line("{\"grant\":\"storage\"}");
        activity = host.activity;
    }

    private void saveName(String name) {
        // Writes the "name" key that the fallback reads. apply updates the in-memory preferences
        // at once, so the next line already sees the name.
        activity.getSharedPreferences("adriano_wearable", 0).edit().putString("name", name).apply();
    }

    @Test
    public void eachListChoosesItsFamilyByTheExactName() {
        assertTrue(SDKWrapper.getCorrectSdk("257-FT350", activity) instanceof LeFunWrapper);
        assertTrue(SDKWrapper.getCorrectSdk("LH716", activity) instanceof FitProWrapper);
        assertTrue(SDKWrapper.getCorrectSdk("MT28", activity) instanceof WearFitWrapper);
        // Lower-case "mt28" misses the WearFit list and falls through to LeFunWrapper.
        assertTrue(SDKWrapper.getCorrectSdk("mt28", activity) instanceof LeFunWrapper);
        assertEquals("FitProWrapper", SDKWrapper.getSdkName("257-SW600", activity));
        assertEquals("WearFitWrapper", SDKWrapper.getSdkName("T4", activity));
        assertEquals("LeFunWrapper", SDKWrapper.getSdkName("M3", activity));
    }

    @Test
    public void aMissingNameFallsBackToTheSavedName() {
        assertTrue(SDKWrapper.getCorrectSdk(null, activity) instanceof LeFunWrapper);
        // With nothing saved yet, an empty name gives no SDK name.
        assertEquals("", SDKWrapper.getSdkName("", activity));
        saveName("W8");
        // Empty and null names both use the saved W8, which maps to WearFit.
        assertTrue(SDKWrapper.getCorrectSdk("", activity) instanceof WearFitWrapper);
        assertTrue(SDKWrapper.getCorrectSdk(null, activity) instanceof WearFitWrapper);
        assertEquals("WearFitWrapper", SDKWrapper.getSdkName(null, activity));
    }

    @Test
    public void anUnknownNameGetsLeFunButNoSdkName() {
        saveName("LH716");
        // The saved LH716 is not used here: the fallback applies only to a missing name, not to an
        // unknown one.
        assertTrue(SDKWrapper.getCorrectSdk("Band X", activity) instanceof LeFunWrapper);
        assertEquals("", SDKWrapper.getSdkName("Band X", activity));
    }
}
