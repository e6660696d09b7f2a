package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * One heart rate reading in beats per minute and when it was taken.
 */
public class HeartRateBean {
    private final int heartRate;
    private final long timeInMillis;

    public HeartRateBean(int heartRate, long timeInMillis) {
        this.heartRate = heartRate;
        this.timeInMillis = timeInMillis;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public String toString() {
        return "HeartRateBean{heartRate=" + heartRate + ", timeInMillis=" + timeInMillis + "}";
    }
}
