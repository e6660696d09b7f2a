/*
 * Immutable snapshot of six day totals, fixed at construction and read only through getters.
 */
package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * The band's day so far (synced frame 0x51 0x08): steps, calories and the last night's sleep in
 * minutes.
 */
public class CurrentDataBean {
    private final long timeInMillis;
    private final int steps;
    private final int calory;
    private final int deepSleep;
    /**
     * Light sleep in minutes, the counterpart of deepSleep.
     */
    private final int shallowSleep;
    private final int wakeupTimes;

    /**
     * The parameters go time, steps, calories, deep, light, awake. Five of them are int, so the
     * compiler cannot catch two values swapped at a call site; callers must keep this order.
     */
    public CurrentDataBean(long timeInMillis, int steps, int calory, int deepSleep, int shallowSleep, int wakeupTimes) {
        this.timeInMillis = timeInMillis;
        this.steps = steps;
        this.calory = calory;
        this.deepSleep = deepSleep;
        this.shallowSleep = shallowSleep;
        this.wakeupTimes = wakeupTimes;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getSteps() {
        return steps;
    }

    public int getCalory() {
        return calory;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public int getShallowSleep() {
        return shallowSleep;
    }

    /** Minutes awake during the night. */
    public int getWakeupTimes() {
        return wakeupTimes;
    }

    @Override
    public String toString() {
        // Prints the time as the raw millisecond number, not as a date, together with the other
        // five fields by name.
        return "CurrentDataBean{timeInMillis=" + timeInMillis + ", steps=" + steps + ", calory=" + calory
                + ", deepSleep=" + deepSleep + ", shallowSleep=" + shallowSleep + ", wakeupTimes=" + wakeupTimes + "}";
    }
}
