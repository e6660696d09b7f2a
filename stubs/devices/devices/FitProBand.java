// Device stand-in: a FitPro band (for example an LH716) in radio range, for the start and the tests
// only. It offers the GATT service fitprolib's BluetoothLeService uses, decodes each frame the app
// writes (SendData's layout), and answers with frames (BluetoothLeService's list) built from what
// the app set and the readings the run gave it, later on the main looper.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.fenrozo.bluetooth.fitprolib.bluetooth.BluetoothLeService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FitProBand extends Band {
    /** How long a measurement takes on the band. */
    public static final long MEASURE_MILLIS = 10_000;
    private static final String[] APPS = {"call", "sms", "wechat", "qq", "facebook", "twitter", "skype", "line",
            "whatsapp", "kakaotalk", "instagram"};
    private static final List<String> SLEEP_TYPES = Arrays.asList("deep", "light", "awake");

    private final Map<String, Object> readings = new HashMap<>();
    private final List<String> alarms = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGattCharacteristic notify;
    private Runnable measurement;

    public FitProBand(String name, String mac) {
        super(name, mac);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return Collections.singletonList(service);
    }

    private boolean linked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    @Override
    public void setReadings(Map<String, Object> given) {
        readings.putAll(given);
        // A linked band reports what changed on its own.
        if (linked()) {
            sendDeviceInfo();
            if (given.containsKey("temperature"))
                send(23, 3, twoBytes((int) Math.round(number("temperature") * 10)));
            if (given.containsKey("sleep"))
                sendSleep();
        }
    }

    @Override
    public void askFindPhone() {
        if (linked())
            send(18, 11, new byte[]{1});
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] frame) {
        int main = frame[3];
        if (frame.length == 5) {
            received(main == 19 ? "bind" : main == 20 ? "unbind" : "frame " + hex(frame));
            if (main == 19)
                sendDeviceInfo();
            return;
        }
        int sub = frame[5];
        byte[] body = Arrays.copyOfRange(frame, 8, frame.length);
        switch (main << 8 | sub & 0xff) {
            case 18 << 8 | 1:
                received("time " + time(readInt(body, 0)));
                break;
            case 18 << 8 | 2:
                alarms.clear();
                for (int i = 0; i + 5 <= body.length; i += 5) {
                    long alarm = (long) (body[i] & 0xff) << 32 | readInt(body, i + 1) & 0xffffffffL;
                    alarms.add(String.format("%02d:%02d days %s", alarm >> 20 & 0x1f, alarm >> 14 & 0x3f,
                            Long.toBinaryString(alarm & 0x7ff)));
                }
                received("alarms " + alarms);
                send(18, 2, new byte[]{1});
                break;
            case 18 << 8 | 4:
                int info = readInt(body, 0);
                received("user sex " + (info >>> 31) + " age " + (info >> 24 & 0x7f) + " height " + (info >> 15 & 0x1ff)
                        + " weight " + (info >> 5 & 0x3ff) + " unit " + (info & 0x1f));
                break;
            case 18 << 8 | 5:
                received("sedentary siesta " + body[0] + " open " + body[1] + " threshold " + ((body[2] & 0xff) << 8 | body[3] & 0xff)
                        + " time " + body[4] + " from " + body[5] + "h to " + body[6] + "h days " + Integer.toBinaryString(body[7] & 0xff));
                break;
            case 18 << 8 | 7:
                StringBuilder on = new StringBuilder();
                for (int i = 0; i < body.length && i < APPS.length; i++)
                    if (body[i] == 1)
                        on.append(' ').append(APPS[i]);
                received("reminders on:" + on);
                break;
            case 18 << 8 | 9:
                received("raise to light " + body[0] + " from " + minutes(body, 1) + " to " + minutes(body, 3));
                break;
            case 18 << 8 | 11:
                received("find band: vibrating");
                break;
            case 18 << 8 | 17:
            case 18 << 8 | 18:
                int end = 1;
                while (body[end] != 0)
                    end++;
                received("push " + APPS[body[0]] + (sub == 18 ? " (shown at once)" : "") + ": "
                        + new String(body, 1, end - 1, StandardCharsets.UTF_8) + ": "
                        + new String(body, end + 1, body.length - end - 1, StandardCharsets.UTF_8));
                break;
            case 18 << 8 | 21:
                received("language " + body[0]);
                break;
            case 18 << 8 | 24:
                measure(body[0] == 1);
                break;
            case 21 << 8 | 1:
                received("sport data request");
                sendSleep();
                break;
            case 21 << 8 | 13:
                received("day totals request");
                ByteArrayOutputStream totals = new ByteArrayOutputStream();
                totals.writeBytes(fourBytes((int) number("steps")));
                totals.writeBytes(fourBytes((int) number("distance")));
                totals.writeBytes(fourBytes((int) number("calories")));
                send(21, 13, totals.toByteArray());
                break;
            default:
                received("frame " + hex(frame));
        }
    }

    /** Starts a measurement when the band has a heart reading to measure, or stops the running one. */
    private void measure(boolean start) {
        received("measurement " + (start ? "start" : "stop"));
        if (measurement != null)
            handler.removeCallbacks(measurement);
        measurement = null;
        if (!start) {
            send(23, 2, new byte[0]);
            return;
        }
        boolean can = readings.containsKey("heart");
        send(18, 24, new byte[]{(byte) (can ? 1 : 0)});
        if (can) {
            measurement = () -> {
                measurement = null;
                send(23, 1, new byte[]{(byte) number("heart"), (byte) number("systolic"), (byte) number("diastolic"),
                        (byte) number("oxygen")});
            };
            handler.postDelayed(measurement, MEASURE_MILLIS);
        }
    }

    private void sendDeviceInfo() {
        if (readings.containsKey("hwVersion"))
            send(26, 10, readings.get("hwVersion").toString().getBytes(StandardCharsets.US_ASCII));
        int support = (readings.containsKey("distance") ? 1 : 0) | (readings.containsKey("heart") ? 2 : 0)
                | (readings.containsKey("temperature") ? 4 : 0);
        send(26, 11, new byte[]{(byte) support});
        if (readings.containsKey("battery"))
            send(26, 12, new byte[]{(byte) number("battery")});
    }

    /** Each sleep part as its start and state, then the wake-up at the end of the last part. */
    @SuppressWarnings("unchecked")
    private void sendSleep() {
        List<Map<String, Object>> parts = (List<Map<String, Object>>) readings.get("sleep");
        if (parts == null || parts.isEmpty())
            return;
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        Calendar at = Calendar.getInstance();
        for (Map<String, Object> part : parts) {
            try {
                at.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(part.get("start").toString()));
            } catch (ParseException e) {
                throw new IllegalArgumentException(part.toString(), e);
            }
            records.writeBytes(fourBytes(packed(at)));
            records.write(SLEEP_TYPES.indexOf(part.get("type").toString()) + 1);
            at.add(Calendar.MINUTE, ((Number) part.get("minutes")).intValue());
        }
        records.writeBytes(fourBytes(packed(at)));
        records.write(3);
        send(21, 3, records.toByteArray());
    }

    private double number(String key) {
        Object value = readings.get(key);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    /** A frame in SendData's layout. */
    private void send(int main, int sub, byte[] body) {
        byte[] frame = new byte[8 + body.length];
        frame[0] = (byte) 0xcd;
        frame[1] = (byte) ((frame.length - 3) >> 8);
        frame[2] = (byte) (frame.length - 3);
        frame[3] = (byte) main;
        frame[4] = 1;
        frame[5] = (byte) sub;
        frame[6] = (byte) (body.length >> 8);
        frame[7] = (byte) body.length;
        System.arraycopy(body, 0, frame, 8, body.length);
        notifyApp(notify, frame);
    }

    /** A date and time in the layout of SendData.getSetTimesValue. */
    private static int packed(Calendar at) {
        return (at.get(Calendar.YEAR) - 2000) << 26 | (at.get(Calendar.MONTH) + 1) << 22 | at.get(Calendar.DAY_OF_MONTH) << 17
                | at.get(Calendar.HOUR_OF_DAY) << 12 | at.get(Calendar.MINUTE) << 6 | at.get(Calendar.SECOND);
    }

    private static String time(int packed) {
        return String.format("%d-%02d-%02d %02d:%02d:%02d", 2000 + (packed >>> 26), packed >> 22 & 0xf, packed >> 17 & 0x1f,
                packed >> 12 & 0x1f, packed >> 6 & 0x3f, packed & 0x3f);
    }

    private static String minutes(byte[] body, int from) {
        int minutes = (body[from] & 0xff) << 8 | body[from + 1] & 0xff;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static int readInt(byte[] bytes, int from) {
        return (bytes[from] & 0xff) << 24 | (bytes[from + 1] & 0xff) << 16 | (bytes[from + 2] & 0xff) << 8 | bytes[from + 3] & 0xff;
    }

    private static byte[] fourBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] twoBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
