package selvolor.com.adriano.wearfit.mylibrary.bean;

/**
 * The band's battery charge in percent (frame 0x91).
 */
public class Battery {
    private final int battery;

    public Battery(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return battery;
    }
}
