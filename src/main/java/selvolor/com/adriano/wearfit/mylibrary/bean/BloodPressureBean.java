/*
 * Immutable reading that holds both pressures and their time, fixed when it is built.
 */
package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * One blood pressure reading in mmHg (low is diastolic, high is systolic) and when it was taken.
 */
public class BloodPressureBean {
    private final int bloodPressureHigh;
    private final int bloodPressureLow;
    private final long timeInMillis;

    /**
     * The argument order is high, then low. Because both are int, swapping them at a call site
     * still compiles and silently stores inverted values.
     */
    public BloodPressureBean(int bloodPressureHigh, int bloodPressureLow, long timeInMillis) {
        this.bloodPressureHigh = bloodPressureHigh;
        this.bloodPressureLow = bloodPressureLow;
        this.timeInMillis = timeInMillis;
    }

    public int getBloodPressureHigh() {
        return bloodPressureHigh;
    }

    public int getBloodPressureLow() {
        return bloodPressureLow;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public String toString() {
        // The output labels high and low, so the two pressures can be told apart in the printed
        // text.
        return "BloodPressureBean{high=" + bloodPressureHigh + ", low=" + bloodPressureLow
                + ", timeInMillis=" + timeInMillis + "}";
    }
}
