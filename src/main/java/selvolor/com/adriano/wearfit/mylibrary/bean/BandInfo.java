/*
 * Immutable holder: the constructor fixes all three values, and the getters and toString only read
 * them.
 */
package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * The band's model number and its hardware and software versions (frame 0x92).
 */
public class BandInfo {
    private final int bandType;
    private final String hardwareVersion;
    private final String softwareVersion;

    /**
     * Version strings are kept as passed, null included, and nothing checks their format.
     */
    public BandInfo(int bandType, String hardwareVersion, String softwareVersion) {
        this.bandType = bandType;
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
    }

    public int getBandType() {
        return bandType;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    @Override
    public String toString() {
        // The strings are printed as they are, so a null version shows as "null".
        return "BandInfo{bandType=" + bandType + ", hardwareVersion=" + hardwareVersion
                + ", softwareVersion=" + softwareVersion + "}";
    }
}
