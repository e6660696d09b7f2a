// Device stand-in: a LeFun band (TJD L4), for the start and the tests only. The band itself is kept in
// memory by the TJD L4 SDK stand-in (com.tjdL4.tjdmain.RemoteBand); this class puts it in range, gives
// it the run's readings, makes it ask for the phone and prints what it received.
package devices;

import com.tjdL4.tjdmain.RemoteBand;

import java.util.Map;

public class LeFunBand extends Band {
    private final RemoteBand band;

    public LeFunBand(String name, String mac) {
        super(name, mac);
        band = new RemoteBand(name, mac, this::received);
        RemoteBand.putInRange(band);
    }

    @Override
    public void setReadings(Map<String, Object> readings) {
        band.setReadings(readings);
    }

    @Override
    public void askFindPhone() {
        band.askFindPhone();
    }
}
