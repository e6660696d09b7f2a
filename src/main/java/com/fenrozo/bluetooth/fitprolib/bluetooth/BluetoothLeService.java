package com.fenrozo.bluetooth.fitprolib.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrozo.bluetooth.fitprolib.application.FitProSDK;
import com.fenrozo.bluetooth.fitprolib.model.MeasureDetailsModel;
import com.fenrozo.bluetooth.fitprolib.model.SleepDetailsModel;
import com.fenrozo.bluetooth.fitprolib.receiver.LeReceiver;
import com.fenrozo.bluetooth.fitprolib.utils.NumberUtils;
import com.fenrozo.bluetooth.fitprolib.utils.SDKTools;
import com.fenrozo.bluetooth.fitprolib.utils.SaveKeyValues;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * The SDK's BLE link to one band, as a GATT client. It writes SendData's frames to the band one at
 * a time, and turns the frames the band notifies into SDK state and LeReceiver events.
 *
 * The band's frames use SendData's layout (0xcd, length, main type, 1, sub type, body length, body):
 * <pre>
 * main 18 sub 2   the band took the alarms: 1 yes, 0 no             event 35 "is_ok"
 * main 18 sub 11  the band looks for the phone                      ringtone, event 80
 * main 18 sub 24  answer to the measurement switch: 1 measuring, 0 cannot   event 64 "is_ok"
 * main 21 sub 3   sleep records, 5 bytes each: the time in SendData.getSetTimesValue's 4-byte
 *                 layout, then the state from then on (1 deep, 2 light, 3 awake)   Sleep rows, event 90
 * main 21 sub 13  the day's totals: steps, distance (m), calories (kcal), 4 bytes each   event 5
 * main 23 sub 1   a measurement: heart, systolic, diastolic, oxygen, 1 byte each   event 60
 * main 23 sub 2   the band ended the measurement                   event 61
 * main 23 sub 3   temperature: 2 bytes, tenths of a degree Celsius  event 6
 * main 26 sub 10  hardware version, ASCII                            SaveKeyValues "deviceVersion"
 * main 26 sub 11  what the band supports: bit 0 distance, bit 1 heart rate (with blood pressure
 *                 and oxygen), bit 2 temperature                     FitProSpUtils support flags
 * main 26 sub 12  battery, percent                                   event 4 "battery"
 * </pre>
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** The app writes frames here. */
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** The band notifies its frames here. */
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** App types of the push frame, in the order of SendData.getSetCallRemindValue's switches. */
    public static final int PUSH_CALL = 0;
    public static final int PUSH_SMS = 1;
    public static final int PUSH_QQ = 3;
    public static final int PUSH_FACEBOOK = 4;
    public static final int PUSH_TWITTER = 5;
    public static final int PUSH_SKYPE = 6;
    public static final int PUSH_WHATSAPP = 8;
    public static final int PUSH_KAKAOTALK = 9;
    public static final int PUSH_INSTAGRAM = 10;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> commandPool = new ArrayDeque<>();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /** Set once the band's notifications are on: frames can be written. */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean writing;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
        SDKTools.mService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Switches the link to mac: drops the current link, then connects to mac. A null or empty mac
     * only drops the link.
     */
    public void connect2(String mac) {
        disconnect();
        if (TextUtils.isEmpty(mac))
            return;
        FitProSDK.Logdebug(TAG, "connecting to " + mac);
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(mac).connectGatt(this, false, mGattCallback);
    }

    /** Drops the link, if any (FitProWrapper.disconnectDevice). */
    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null)
            return;
        // Cleared first, so the callbacks of this link are ignored from now on.
        mBluetoothGatt = null;
        gatt.disconnect();
        gatt.close();
        linkDown();
    }

    private void linkDown() {
        mWriteCharacteristic = null;
        commandPool.clear();
        writing = false;
        if (SDKTools.BleState == 1) {
            SDKTools.BleState = 0;
            HashMap<String, Object> datas = new HashMap<>();
            datas.put("state", 0);
            LeReceiver.send(this, LeReceiver.CONNECTION, datas);
        }
    }

    /** Queues a frame for the band; frames are written one at a time. Dropped without a link. */
    public void commandPoolWrite(byte[] frame, String label) {
        if (mWriteCharacteristic == null) {
            FitProSDK.Logdebug(TAG, "no band linked, not sent: " + label);
            return;
        }
        FitProSDK.Logdebug(TAG, label + ": " + ByteUtil.bytesToHexString(frame));
        commandPool.add(frame);
        writeNext();
    }

    private void writeNext() {
        if (writing || commandPool.isEmpty())
            return;
        writing = true;
        mWriteCharacteristic.setValue(commandPool.poll());
        if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic))
            writing = false;
    }

    /**
     * Shows a text on the band for one app (PUSH_*): the push frame's body is the app type, the
     * title, a 0 byte and the text, in UTF-8. A call is shown at once (isShow 1).
     */
    public void pushMessage(int appType, String title, String text) {
        byte[] body = NumberUtils.combineBytes(new byte[]{(byte) appType},
                NumberUtils.combineBytes((title == null ? "" : title).getBytes(StandardCharsets.UTF_8),
                        NumberUtils.combineBytes(new byte[]{0}, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8))));
        commandPoolWrite(SendData.getSendPushRemindValue(appType == PUSH_CALL ? 1 : 0, body), "推送提醒");
    }

    /** The link is ready: the band is bound, and gets the time and the user's profile. */
    private void linkUp(BluetoothGattCharacteristic write) {
        mWriteCharacteristic = write;
        SDKTools.BleState = 1;
        SaveKeyValues.putStringValues("bluetooth_address", mBluetoothGatt.getDevice().getAddress());
        HashMap<String, Object> datas = new HashMap<>();
        datas.put("state", 1);
        LeReceiver.send(this, LeReceiver.CONNECTION, datas);
        commandPoolWrite(SendData.getIsBingding(true), "绑定手环");
        commandPoolWrite(SendData.getSetTimesValue(), "设置系统时间");
        commandPoolWrite(SendData.getSetUinfoValue(), "设置用户信息");
        commandPoolWrite(SendData.getSportKeyGet(true), "读取运动数据");
    }

    /** A frame from the band. Frames whose length field does not match their size are dropped. */
    private void onFrame(byte[] frame) {
        if (frame.length < 8 || frame[0] != (byte) 0xcd || ((frame[1] & 0xff) << 8 | frame[2] & 0xff) != frame.length - 3)
            return;
        byte[] body = Arrays.copyOfRange(frame, 8, frame.length);
        HashMap<String, Object> datas = new HashMap<>();
        switch ((frame[3] & 0xff) << 8 | frame[5] & 0xff) {
            case 18 << 8 | 2:
                datas.put("is_ok", "" + body[0]);
                LeReceiver.send(this, LeReceiver.ALARM_RESULT, datas);
                break;
            case 18 << 8 | 11:
                if (SDKTools.mediaPlayer == null) {
                    SDKTools.mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                    SDKTools.mediaPlayer.setLooping(true);
                }
                SDKTools.mediaPlayer.start();
                LeReceiver.send(this, LeReceiver.FIND_PHONE, datas);
                break;
            case 18 << 8 | 24:
                datas.put("is_ok", "" + body[0]);
                LeReceiver.send(this, LeReceiver.MEASURE_SWITCH, datas);
                break;
            case 21 << 8 | 3:
                long[] dates = new long[body.length / 5];
                int[] types = new int[dates.length];
                for (int i = 0; i < dates.length; i++) {
                    dates[i] = timeOf(readInt(body, 5 * i));
                    types[i] = body[5 * i + 4];
                    SDKTools.DBAcces.insertSleep(dates[i], types[i]);
                }
                datas.put("sleepData", new SleepDetailsModel(dates, types));
                LeReceiver.send(this, LeReceiver.SLEEP_DATA, datas);
                break;
            case 21 << 8 | 13:
                datas.put("step", readInt(body, 0));
                datas.put("distance", readInt(body, 4) / 1000d);
                datas.put("calory", readInt(body, 8));
                LeReceiver.send(this, LeReceiver.PEDOMETER, datas);
                break;
            case 23 << 8 | 1:
                datas.put("measuredata", new MeasureDetailsModel(body[1] & 0xff, body[2] & 0xff, body[0] & 0xff, body[3] & 0xff));
                LeReceiver.send(this, LeReceiver.MEASURE_DATA, datas);
                break;
            case 23 << 8 | 2:
                LeReceiver.send(this, LeReceiver.MEASURE_END, datas);
                break;
            case 23 << 8 | 3:
                datas.put("temps", ((body[0] & 0xff) << 8 | body[1] & 0xff) / 10d);
                LeReceiver.send(this, LeReceiver.TEMPERATURE, datas);
                break;
            case 26 << 8 | 10:
                SaveKeyValues.putStringValues("deviceVersion", new String(body, StandardCharsets.US_ASCII));
                break;
            case 26 << 8 | 11:
                SaveKeyValues.putIntValues("support_distance", body[0] & 1);
                SaveKeyValues.putIntValues("support_heart", body[0] >> 1 & 1);
                SaveKeyValues.putIntValues("support_temp", body[0] >> 2 & 1);
                break;
            case 26 << 8 | 12:
                datas.put("battery", body[0] & 0xff);
                LeReceiver.send(this, LeReceiver.BATTERY, datas);
                break;
            default:
                FitProSDK.Logdebug(TAG, "unknown frame " + ByteUtil.bytesToHexString(frame));
        }
    }

    private static int readInt(byte[] bytes, int from) {
        return (bytes[from] & 0xff) << 24 | (bytes[from + 1] & 0xff) << 16 | (bytes[from + 2] & 0xff) << 8 | bytes[from + 3] & 0xff;
    }

    /** A local time in SendData.getSetTimesValue's layout, as ms since 1970. */
    private static long timeOf(int packed) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + (packed >>> 26), (packed >> 22 & 0xf) - 1, packed >> 17 & 0x1f,
                packed >> 12 & 0x1f, packed >> 6 & 0x3f, packed & 0x3f);
        return calendar.getTimeInMillis();
    }

    /** Android calls back on its own threads; everything is handled on the main looper. */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> {
                if (gatt != mBluetoothGatt)
                    return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mBluetoothGatt = null;
                    gatt.close();
                    linkDown();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                if (gatt != mBluetoothGatt || service == null)
                    return;
                BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS)
                    linkUp(gatt.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID));
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                if (gatt != mBluetoothGatt)
                    return;
                writing = false;
                writeNext();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> {
                if (gatt == mBluetoothGatt)
                    onFrame(value);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue().clone());
        }
    };
}
