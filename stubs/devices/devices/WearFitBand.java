// Device stand-in: a WearFit band (W8, 257-SW24, T4, MT28) in radio range, for the start and the
// tests only. It offers the GATT service the app's wearfit BluetoothService writes to, decodes each
// frame written to it (layouts: wearfit/mylibrary/command/CommandManager and data/DataParse) and
// answers on its notify characteristic, later on the main looper, from its own state and the
// readings the run gives it.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class WearFitBand extends Band {
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Map<Integer, String> MEASURES = Map.of(0x09, "heart rate", 0x21, "blood pressure", 0x11, "blood oxygen");
    private static final Map<Integer, String> MESSAGES = Map.of(1, "call", 3, "SMS", 8, "Skype", 10, "WhatsApp",
            14, "Line", 15, "Twitter", 18, "Instagram");

    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    /** The latest value of each reading the run gave. */
    private final Map<String, Object> readings = new HashMap<>();
    /** What the band measured on its own, in order: {seconds since 1970, kind, values...}. */
    private final List<int[]> history = new ArrayList<>();

    public WearFitBand(String name, String mac) {
        super(name, mac);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    @Override
    protected List<BluetoothGattService> services() {
        return Collections.singletonList(service);
    }

    /** Heart rate, blood oxygen and blood pressure readings also go to the band's history, dated now. */
    @Override
    public void setReadings(Map<String, Object> given) {
        readings.putAll(given);
        int now = (int) (System.currentTimeMillis() / 1000);
        if (given.containsKey("heart"))
            history.add(new int[]{now, 0x11, number("heart")});
        if (given.containsKey("oxygen"))
            history.add(new int[]{now, 0x12, number("oxygen")});
        if ((given.containsKey("systolic") || given.containsKey("diastolic")) && has("systolic", "diastolic"))
            history.add(new int[]{now, 0x14, number("systolic"), number("diastolic")});
    }

    @Override
    public void askFindPhone() {
        answer(0x7d);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] frame) {
        int[] f = new int[frame.length];
        for (int i = 0; i < frame.length; i++)
            f[i] = frame[i] & 0xFF;
        switch (f[4]) {
            case 0x91:
                received("battery level?");
                if (has("battery"))
                    answer(0x91, number("battery"));
                break;
            case 0x92:
                received("version?");
                if (has("bandType", "hwVersion", "swVersion")) {
                    byte[] hardware = readings.get("hwVersion").toString().getBytes(StandardCharsets.US_ASCII);
                    byte[] software = readings.get("swVersion").toString().getBytes(StandardCharsets.US_ASCII);
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    data.write(number("bandType"));
                    data.write(hardware.length);
                    data.write(hardware, 0, hardware.length);
                    data.write(software.length);
                    data.write(software, 0, software.length);
                    answer(0x92, data.toByteArray());
                }
                break;
            case 0x93:
                received(String.format(Locale.ROOT, "clock %04d-%02d-%02d %02d:%02d:%02d",
                        f[5] << 8 | f[6], f[7], f[8], f[9], f[10], f[11]));
                break;
            case 0x74:
                received("user profile: unit " + f[5] + ", age " + f[6] + ", height " + f[7] + " cm, weight " + f[8]
                        + " kg, hand " + f[9] + ", step goal " + (f[10] << 16 | f[11] << 8 | f[12]));
                break;
            case 0x51:
                sync(f[5] << 24 | f[6] << 16 | f[7] << 8 | f[8]);
                break;
            case 0x77:
                received("raise to light " + onOff(f[5]));
                break;
            case 0x76:
                received(String.format(Locale.ROOT, "sedentary %s %02d:%02d-%02d:%02d every %d min",
                        onOff(f[5]), f[6], f[7], f[8], f[9], f[10]));
                break;
            case 0x73:
                received(String.format(Locale.ROOT, "alarm %d %s %02d:%02d days %s",
                        f[5], onOff(f[6]), f[7], f[8], Integer.toBinaryString(f[9])));
                break;
            case 0x31:
                received("measure " + MEASURES.get(f[5]) + " " + (f[6] == 1 ? "start" : "stop"));
                if (f[6] == 1)
                    measure(f[5]);
                break;
            case 0x71:
                received("vibrate");
                break;
            case 0x72:
                received("message " + MESSAGES.get(f[5]) + ": "
                        + new String(frame, 7, frame.length - 7, StandardCharsets.UTF_8));
                break;
            default:
                received("unknown frame " + Integer.toHexString(f[4]));
        }
    }

    /** The day so far, then each measurement from since on. */
    private void sync(long since) {
        received("sync from " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(since * 1000)));
        int now = (int) (System.currentTimeMillis() / 1000);
        int steps = has("steps") ? number("steps") : 0;
        int calories = has("calories") ? number("calories") : 0;
        int[] sleep = sleepMinutes();
        answer(0x51, 0x08, now >> 24, now >> 16, now >> 8, now, steps >> 16, steps >> 8, steps,
                calories >> 16, calories >> 8, calories, sleep[0] >> 8, sleep[0], sleep[1] >> 8, sleep[1],
                sleep[2] >> 8, sleep[2]);
        for (int[] record : history)
            if (record[0] >= since) {
                int[] data = new int[record.length + 3];
                data[0] = record[1];
                for (int i = 0; i < 4; i++)
                    data[1 + i] = record[0] >> (24 - 8 * i);
                System.arraycopy(record, 2, data, 5, record.length - 2);
                answer(0x51, data);
            }
    }

    /** Minutes of deep, light and awake sleep in the sleep reading. */
    private int[] sleepMinutes() {
        int[] minutes = new int[3];
        Object sleep = readings.get("sleep");
        if (sleep instanceof List)
            for (Object part : (List<?>) sleep) {
                Map<?, ?> period = (Map<?, ?>) part;
                int kind = List.of("deep", "light", "awake").indexOf(String.valueOf(period.get("type")));
                if (kind >= 0)
                    minutes[kind] += ((Number) period.get("minutes")).intValue();
            }
        return minutes;
    }

    /** A measurement answers with the band's current reading; without one the band stays silent. */
    private void measure(int kind) {
        if (kind == 0x09 && has("heart"))
            answer(0x31, kind, number("heart"));
        else if (kind == 0x21 && has("systolic", "diastolic"))
            answer(0x31, kind, number("systolic"), number("diastolic"));
        else if (kind == 0x11 && has("oxygen"))
            answer(0x31, kind, number("oxygen"));
    }

    private void answer(int command, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            bytes[i] = (byte) data[i];
        answer(command, bytes);
    }

    private void answer(int command, byte[] data) {
        if (gatt == null)
            return;
        byte[] frame = new byte[5 + data.length];
        int length = frame.length - 3;
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) 0xFF;
        frame[4] = (byte) command;
        System.arraycopy(data, 0, frame, 5, data.length);
        notifyApp(notify, frame);
    }

    private boolean has(String... keys) {
        for (String key : keys)
            if (readings.get(key) == null)
                return false;
        return true;
    }

    private int number(String key) {
        return ((Number) readings.get(key)).intValue();
    }

    private static String onOff(int on) {
        return on == 1 ? "on" : "off";
    }
}
