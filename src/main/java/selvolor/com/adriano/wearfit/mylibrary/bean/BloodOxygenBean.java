/*
 * Immutable pair of one reading and its time, both set once in the constructor.
 */
package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * One blood oxygen reading in percent and when it was taken.
 */
public class BloodOxygenBean {
    private final int bloodOxygen;
    private final long timeInMillis;

    /**
     * No range check: a value outside 0 to 100 is stored as given.
     */
    public BloodOxygenBean(int bloodOxygen, long timeInMillis) {
        this.bloodOxygen = bloodOxygen;
        this.timeInMillis = timeInMillis;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public String toString() {
        return "BloodOxygenBean{bloodOxygen=" + bloodOxygen + ", timeInMillis=" + timeInMillis + "}";
    }
}
