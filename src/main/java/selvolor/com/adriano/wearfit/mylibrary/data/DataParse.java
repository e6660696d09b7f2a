package selvolor.com.adriano.wearfit.mylibrary.data;

import selvolor.com.adriano.wearfit.mylibrary.bean.BandInfo;
import selvolor.com.adriano.wearfit.mylibrary.bean.Battery;
import selvolor.com.adriano.wearfit.mylibrary.bean.BloodOxygenBean;
import selvolor.com.adriano.wearfit.mylibrary.bean.BloodPressureBean;
import selvolor.com.adriano.wearfit.mylibrary.bean.CurrentDataBean;
import selvolor.com.adriano.wearfit.mylibrary.bean.HeartRateBean;

import java.util.List;

/**
 * Turns a frame from the band (unsigned values) into the bean it carries.
 *
 * Every frame, both ways, is
 *   [0] 0xAB  [1..2] length of the bytes from [3] on, high byte first  [3] 0xFF  [4] command
 *   [5..] data
 * Numbers of more than one byte go high byte first; times are seconds since 1970.
 *
 * Band to app (read here):
 *   0x91 battery          [5] percent                                          -> Battery
 *   0x92 version          [5] band type [6] n [7..6+n] hardware version, ASCII
 *                         [7+n] m [8+n..7+n+m] software version, ASCII         -> BandInfo
 *   0x51 history          [5] kind [6..9] when, then by kind:
 *                         0x08 the day: [10..12] steps [13..15] kcal [16..17] deep sleep
 *                              [18..19] light sleep [20..21] awake, minutes    -> CurrentDataBean
 *                         0x11 heart rate [10] bpm                             -> HeartRateBean
 *                         0x12 blood oxygen [10] percent                       -> BloodOxygenBean
 *                         0x14 blood pressure [10] systolic [11] diastolic     -> BloodPressureBean
 *   0x31 measured now     [5] kind, as asked, then by kind (dated now, on the phone):
 *                         0x09 heart rate [6] bpm; 0x21 blood pressure [6] systolic [7] diastolic;
 *                         0x11 blood oxygen [6] percent
 *   0x7d find the phone   no data
 * App to band: see CommandManager.
 */
public class DataParse {
    private static DataParse instance;

    private DataParse() {
    }

    public static synchronized DataParse getInstance() {
        if (instance == null)
            instance = new DataParse();
        return instance;
    }

    /** The bean of the frame, or null for a frame this app never asks for. */
    public Object parseData(List<Integer> frame) {
        switch (frame.get(4)) {
            case 0x91:
                return new Battery(frame.get(5));
            case 0x92: {
                int hardwareLength = frame.get(6);
                String hardware = text(frame, 7, hardwareLength);
                String software = text(frame, 8 + hardwareLength, frame.get(7 + hardwareLength));
                return new BandInfo(frame.get(5), hardware, software);
            }
            case 0x51: {
                long time = number(frame, 6, 4) * 1000;
                switch (frame.get(5)) {
                    case 0x08:
                        return new CurrentDataBean(time, (int) number(frame, 10, 3), (int) number(frame, 13, 3),
                                (int) number(frame, 16, 2), (int) number(frame, 18, 2), (int) number(frame, 20, 2));
                    case 0x11:
                        return new HeartRateBean(frame.get(10), time);
                    case 0x12:
                        return new BloodOxygenBean(frame.get(10), time);
                    case 0x14:
                        return new BloodPressureBean(frame.get(10), frame.get(11), time);
                }
                return null;
            }
            case 0x31: {
                long now = System.currentTimeMillis();
                switch (frame.get(5)) {
                    case 0x09:
                        return new HeartRateBean(frame.get(6), now);
                    case 0x21:
                        return new BloodPressureBean(frame.get(6), frame.get(7), now);
                    case 0x11:
                        return new BloodOxygenBean(frame.get(6), now);
                }
                return null;
            }
        }
        return null;
    }

    private static long number(List<Integer> frame, int from, int bytes) {
        long value = 0;
        for (int i = from; i < from + bytes; i++)
            value = (value << 8) | frame.get(i);
        return value;
    }

    private static String text(List<Integer> frame, int from, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + length; i++)
            text.append((char) (int) frame.get(i));
        return text.toString();
    }
}
