/*
 * Builds the byte frames the app sends to a band, and keeps a one-slot backup of a stored setting
 * so it can be restored later. Most builders read settings from SaveKeyValues, pack them into a
 * payload, and pass it to getProtocol, getNoValueProtocol or SwitchProtocol. Those frames share
 * one layout: 0xcd, a two-byte length equal to the total size minus 3, a main type, the constant
 * 1, a subtype, a two-byte payload length, then the payload. getReturnAck and the fixed five-byte
 * frames follow a shorter variant of the same header. setSendBeforeValue must be called before
 * returnBeforeValue has anything to restore.
 */
package com.fenrozo.bluetooth.fitprolib.bluetooth;

import android.text.TextUtils;

import com.fenrozo.bluetooth.fitprolib.R;
import com.fenrozo.bluetooth.fitprolib.utils.DateUtils;
import com.fenrozo.bluetooth.fitprolib.utils.FitProSpUtils;
import com.fenrozo.bluetooth.fitprolib.utils.NumberUtils;
import com.fenrozo.bluetooth.fitprolib.utils.SaveKeyValues;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static frame builders; every method returns a new array.
 */
public class SendData {
    private static String TAG = "SendData";

    /**
     * Builds an acknowledgement that starts with 0xdc instead of 0xcd; the length field 0x05
     * equals the 8-byte size minus 3; value must hold at least two bytes, which are echoed into
     * bs[5] and bs[6].
     */
    public static byte[] getReturnAck(byte mainType, byte[] value) {
        byte[] bs = new byte[8];
        bs[0] = (byte) 0xdc;
        bs[1] = 0;
        bs[2] = 0x05;
        bs[3] = mainType;
        bs[4] = 0x01;
        bs[5] = value[0];
        bs[6] = value[1];
        bs[7] = 0x01;
        return bs;
    }

    /**
     * 存储已保存的值
     *
     * @param key 需要恢复的键
     * @param type 0为int，1为String
     */
    public static void setSendBeforeValue(String key, final int type, String defalutVolue) {
        // Only one backup exists at a time: each call overwrites "p_keys", so an earlier pending
        // key is no longer tracked by returnBeforeValue.
        SaveKeyValues.putStringValues("p_keys", key);
        SaveKeyValues.putIntValues("pt_" + key, type);
        SaveKeyValues.putStringValues("p_" + key, defalutVolue);
    }

    /**
     * 返回上一次的值
     */
    public static void returnBeforeValue() {
        // "none" is the sentinel for "no pending backup" both for the key and for its saved value.
        String currentKey = SaveKeyValues.getStringValues("p_keys", "none");
        if (!currentKey.equals("none")) {
            String beforeValue = SaveKeyValues.getStringValues("p_" + currentKey, "none");
            if (beforeValue == null || !beforeValue.equals("none")) {
                int type = SaveKeyValues.getIntValues("pt_" + currentKey, 0);
                // Type 0 needs a decimal string, because Integer.valueOf throws on anything else;
                // types other than 0 and 1 restore nothing but still clear the backup.
                if (type == 0) {
                    SaveKeyValues.putIntValues(currentKey, Integer.valueOf(beforeValue));
                } else if (type == 1) {
                    SaveKeyValues.putStringValues(currentKey, beforeValue);
                }
            }
            // The backup entries are removed whether or not a value was restored, so each backup
            // is applied at most once.
            SaveKeyValues.removeKeyForValues("p_" + currentKey);
            SaveKeyValues.removeKeyForValues("pt_" + currentKey);
        }
        // Cleared even when no key was pending, leaving the store in the "nothing to restore"
        // state.
        SaveKeyValues.removeKeyForValues("p_keys");
    }

    /**
     * 设置日期
     */
    public static byte[] getSetTimesValue() {
        Map date = DateUtils.getDate();
        // The year is sent as an offset from 2000 in six bits, so it must stay in 0..63 or the
        // high bits are shifted out of the int.
        int year = Integer.valueOf(date.get("year").toString()) - 2000;
        int month = Integer.valueOf(date.get("month").toString());
        int day = Integer.valueOf(date.get("day").toString());
        int hours = Integer.valueOf(date.get("hour").toString());
        int minues = Integer.valueOf(date.get("minute").toString());
        int seconds = Integer.valueOf(date.get("second").toString());
        // Packs fields into 32 bits: year bits 26-31, month 22-25, day 17-21, hour 12-16, minute
        // 6-11, second 0-5. For minute 30 and second 45 the low 12 bits are 30<<6|45 = 0x7AD.
        int date_long = year << 26 | month << 22 | day << 17 | hours << 12 | minues << 6 | seconds;

        // The packed value is split big-endian into four payload bytes.
        return SendData.getProtocol((byte) 18, (byte) 1, new byte[]{(byte) (date_long >> 24), (byte) (date_long >> 16), (byte) (date_long >> 8), (byte) (date_long >> 0)});
    }

    /**
     * 测量心率
     */
    public static byte[] getHeartRateValue() {
        return SendData.getProtocol((byte) 18, (byte) -2, new byte[]{1});
    }

    /**
     * 发送手机类型
     */
    public static byte[] getPhoneTypeValue() {
        return SendData.getProtocol((byte) 18, (byte) -1, new byte[]{1});
    }

    /**
     * 设置闹钟
     *
     * @throws JSONException
     */
    public static byte[] getSetAlarmValue() throws JSONException {
        // A missing "alarms" entry defaults to an empty JSON array, which ends in the no-payload
        // frame below.
        String alarmString = SaveKeyValues.getStringValues("alarms", "[]");
        JSONArray alarmArr = new JSONArray(alarmString);
        String hexString = "";
        if (alarmArr.length() > 0) {
            for (int i = 0; i < alarmArr.length(); i++) {
                JSONObject itemJson = alarmArr.getJSONObject(i);
                long year = itemJson.getLong("year") - 2000;
                long month = itemJson.getLong("month");
                long day = itemJson.getLong("day");
                long hours = itemJson.getLong("hours");
                long minues = itemJson.getLong("minute");
                long weekIndex = itemJson.getLong("num");
                // The weeks value goes through ByteUtil.binaryToAlgorism and fills the low 11 bits
                // of the packed alarm.
                long weeks = ByteUtil.binaryToAlgorism("" + itemJson.getLong("weeks"));
                // Packs each alarm into 40 bits: year-2000 bits 34-39, month 30-33, day 25-29,
                // hour 20-24, minute 14-19, num 11-13, weeks 0-10.
                long date_long = year << 34 | month << 30 | day << 25 | hours << 20 | minues << 14 | weekIndex << 11 | weeks;
                // Each alarm adds five big-endian bytes (bits 32-39 down to 0-7), collected as hex
                // text and decoded once after the loop; three alarms give a 15-byte payload and a
                // 23-byte frame.
                hexString += ByteUtil.bytesToHexString(new byte[]{(byte) (date_long >> 32), (byte) (date_long >> 24), (byte) (date_long >> 16), (byte) (date_long >> 8), (byte) (date_long >> 0)});
            }
        }
        if (TextUtils.isEmpty(hexString)) {
            // With no alarms the frame carries subtype 2 and a zero payload length rather than an
            // empty payload.
            return SendData.getNoValueProtocol((byte) 18, (byte) 2);
        }
        byte[] values = ByteUtil.hexStringToBytes(hexString);
        return SendData.getProtocol((byte) 18, (byte) 2, values);
    }

    /**
     * 设置当前目标步数
     */
    public static byte[] getSetStepValue() {
        // Falls back to a 5000-step goal when none is stored.
        int step = SaveKeyValues.getIntValues("step", 5000);
        return SendData.getProtocol((byte) 18, (byte) 3, ByteUtil.intToBytes(step));
    }

    /**
     * 设置用户信息
     */
    public static byte[] getSetUinfoValue() {
        int setSex = SaveKeyValues.getIntValues("gender", 1);
        int setAge = SaveKeyValues.getIntValues("age", 25);
        int setHeight = SaveKeyValues.getIntValues("height", 170);
        int setWeight = SaveKeyValues.getIntValues("weight", 65);
        int setType = FitProSpUtils.getDistanceUnit();
        // Packs sex in bit 31, age in bits 24-30, height in 15-23, weight in 5-14 and unit in 0-4.
        // With the defaults and a unit of 0: 0x80000000 | 0x19000000 | 0x00550000 | 0x820 =
        // 0x99550820, sent as 99 55 08 20.
        int uInfos = setSex << 31 | setAge << 24 | setHeight << 15 | setWeight << 5 | setType << 0;
        return SendData.getProtocol((byte) 18, (byte) 4, new byte[]{(byte) (uInfos >> 24), (byte) (uInfos >> 16), (byte) (uInfos >> 8), (byte) (uInfos >> 0)});
    }

    /**
     * 久坐提醒设置
     */
    public static byte[] getSetLongSitValue() {
        int isSiesta = SaveKeyValues.getIntValues("longsit_is_siesta", 0);
        int isOpen = SaveKeyValues.getIntValues("longsit_is_open", 0);
        int sitFrequency = SaveKeyValues.getIntValues("longsit_threshold", 150);
        // These keys are built from resource id numbers, so they must match whatever code stores
        // these settings under the same ids.
        int sitTime = SaveKeyValues.getIntValues("longsit_" + R.id.long_sit_time, 4);
        int startTime = SaveKeyValues.getIntValues("longsit_" + R.id.warn_star_time, 8);
        int endTime = SaveKeyValues.getIntValues("longsit_" + R.id.warn_end_time, 22);
        // The stored repeat string gets a leading "0" before conversion, so the default "1111111"
        // is converted as "01111111".
        int resultWeekValue = ByteUtil.binaryToAlgorism("0" + SaveKeyValues.getStringValues("longsit_repeat", "1111111"));
        // Payload order is siesta flag, on flag, threshold high part (>> 8), threshold, sit time,
        // start hour, end hour, repeat value; the band reads fields by position, so this order
        // must not change.
        return SendData.getProtocol((byte) 18, (byte) 5,
                ByteUtil.hexStringToBytes(
                        ByteUtil.algorismToHEXString(isSiesta) + ByteUtil.algorismToHEXString(isOpen) + ByteUtil.algorismToHEXString(sitFrequency >> 8) +
                                ByteUtil.algorismToHEXString(sitFrequency) + ByteUtil.algorismToHEXString(sitTime) + ByteUtil.algorismToHEXString(startTime) +
                                ByteUtil.algorismToHEXString(endTime) + ByteUtil.algorismToHEXString(resultWeekValue)));
    }

    //心率自动检测设置
    public static byte[] getHeartAutoValue() {
        int status = SaveKeyValues.getIntValues("heart_auto_status", 0);
        int step = SaveKeyValues.getIntValues("heart_sleep_assist", 0);
        int hour = SaveKeyValues.getIntValues("heart_frequency", 2);
        // Start and end are stored as hours and sent as minutes of the day, e.g. the default 6
        // becomes 360.
        int startTime = 60 * SaveKeyValues.getIntValues("heart_auto_star_time", 6);
        int endTime = 60 * SaveKeyValues.getIntValues("heart_auto_end_time", 22);
        String startTimeHigh = "";
        String endTimeHigh = "";
        // A high part (minutes >> 8, which is 0 here) is placed in front only when the minute
        // count is at most 255; for 360 nothing is prepended and the value relies on
        // algorismToHEXString alone.
        if (startTime <= 255) {
            startTimeHigh = ByteUtil.algorismToHEXString(startTime >> 8);
        }
        if (endTime <= 255) {
            endTimeHigh = ByteUtil.algorismToHEXString(endTime >> 8);
        }
        // Payload order is status, sleep assist, frequency high part, frequency, then start and
        // end minutes with their optional high parts.
        return SendData.getProtocol((byte) 18, (byte) 22,
                ByteUtil.hexStringToBytes(ByteUtil.algorismToHEXString(status)
                        + ByteUtil.algorismToHEXString(step)
                        + ByteUtil.algorismToHEXString(hour >> 8) + ByteUtil.algorismToHEXString(hour) + startTimeHigh + ByteUtil.algorismToHEXString(startTime) + endTimeHigh + ByteUtil.algorismToHEXString(endTime)));
    }

    //亮屏时间设置
    public static byte[] getBrightScreenValue() {
        int status = SaveKeyValues.getIntValues("screen_status", 0);
        int startTime = 60 * SaveKeyValues.getIntValues("screen_star_time", 8);
        int endTime = 60 * SaveKeyValues.getIntValues("screen_end_time", 22);
        String startTimeHigh = "";
        String endTimeHigh = "";
        // Same minute conversion and optional high part as in getHeartAutoValue; the default start
        // of 8 gives 480 minutes, so no high part is added.
        if (startTime <= 255) {
            startTimeHigh = ByteUtil.algorismToHEXString(startTime >> 8);
        }
        if (endTime <= 255) {
            endTimeHigh = ByteUtil.algorismToHEXString(endTime >> 8);
        }
        // Payload is status, then start minutes and end minutes, under subtype 9.
        return SendData.getProtocol((byte) 18, (byte) 9,
                ByteUtil.hexStringToBytes(ByteUtil.algorismToHEXString(status) + startTimeHigh + ByteUtil.algorismToHEXString(startTime) + endTimeHigh + ByteUtil.algorismToHEXString(endTime)));
    }


    //睡眠开关设置
    public static byte[] getSleepSwitchValue() {
        int status = SaveKeyValues.getIntValues("sleep_status", 0);
        int startTime = 60 * SaveKeyValues.getIntValues("sleep_star_time", 6);
        int endTime = 60 * SaveKeyValues.getIntValues("sleep_end_time", 22);
        String startTimeHigh = "";
        String endTimeHigh = "";
        if (startTime <= 255) {
            startTimeHigh = ByteUtil.algorismToHEXString(startTime >> 8);
        }
        if (endTime <= 255) {
            endTimeHigh = ByteUtil.algorismToHEXString(endTime >> 8);
        }
        // Same layout as the screen frame, under subtype 15.
        return SendData.getProtocol((byte) 18, (byte) 15,
                ByteUtil.hexStringToBytes(ByteUtil.algorismToHEXString(status) + startTimeHigh + ByteUtil.algorismToHEXString(startTime) + endTimeHigh + ByteUtil.algorismToHEXString(endTime)));
    }

    //勿扰模式开关设置
    public static byte[] getDisturbSwitchValue() {
        int status = SaveKeyValues.getIntValues("disturb_status", 0);
        int startTime = 60 * SaveKeyValues.getIntValues("disturb_star_time", 22);
        // The defaults start at 22 and end at 8, so the window spans midnight; the values are sent
        // as stored without reordering.
        int endTime = 60 * SaveKeyValues.getIntValues("disturb_end_time", 8);
        String startTimeHigh = "";
        String endTimeHigh = "";
        if (startTime <= 255) {
            startTimeHigh = ByteUtil.algorismToHEXString(startTime >> 8);
        }
        if (endTime <= 255) {
            endTimeHigh = ByteUtil.algorismToHEXString(endTime >> 8);
        }
        return SendData.getProtocol((byte) 18, (byte) 20,
                ByteUtil.hexStringToBytes(ByteUtil.algorismToHEXString(status) + startTimeHigh + ByteUtil.algorismToHEXString(startTime) + endTimeHigh + ByteUtil.algorismToHEXString(endTime)));
    }

    //设置持手方式
    public static byte[] getSetHandSideValue() {
        String handByteStr = SaveKeyValues.getStringValues("HANDState", "0");
        // The stored flag is parsed as a decimal integer; a non-numeric value makes
        // Integer.valueOf throw.
        String handSide = ByteUtil.algorismToHEXString(Integer.valueOf(handByteStr));
        return SendData.getProtocol((byte) 18, (byte) 6,
                ByteUtil.hexStringToBytes(handSide));
    }

    //设置手环提醒
    public static byte[] getSetWatchRemindValue() {
        String brightByteStr = SaveKeyValues.getStringValues("BRIGHTState", "0");
        String shockByteStr = SaveKeyValues.getStringValues("SHOCKState", "0");
        String sleepByteStr = SaveKeyValues.getStringValues("SLEEPState", "0");
        String heartByteStr = SaveKeyValues.getStringValues("HEARTState", "0");
        String shockState = ByteUtil.algorismToHEXString(Integer.valueOf(shockByteStr));
        String brightState = ByteUtil.algorismToHEXString(Integer.valueOf(brightByteStr));
        String sleepState = ByteUtil.algorismToHEXString(Integer.valueOf(sleepByteStr));
        String heartState = ByteUtil.algorismToHEXString(Integer.valueOf(heartByteStr));
        // Sends shock, bright, sleep, heart in that order, which differs from the order they are
        // read above.
        return SendData.getProtocol((byte) 18, (byte) 8,
                ByteUtil.hexStringToBytes(shockState + brightState + sleepState + heartState));
    }

    //设置提醒方式
    public static byte[] getSetCallRemindValue() {
        String callByteStr = SaveKeyValues.getStringValues("CALLState", "0");
        String smsByteStr = SaveKeyValues.getStringValues("SMSState", "0");
        String weichatByteStr = SaveKeyValues.getStringValues("WECHATState", "0");
        String qqByteStr = SaveKeyValues.getStringValues("QQState", "0");
        String facebookByteStr = SaveKeyValues.getStringValues("FaceBookState", "0");
        String twitterByteStr = SaveKeyValues.getStringValues("TwitterState", "0");
        String skypeByteStr = SaveKeyValues.getStringValues("SkypeState", "0");
        String lineBikeByteStr = SaveKeyValues.getStringValues("LineState", "0");
        String whatsappByteStr = SaveKeyValues.getStringValues("WhatsappState", "0");
        String kakaoByteStr = SaveKeyValues.getStringValues("KakaoTalkState", "0");
        String instagramByteStr = SaveKeyValues.getStringValues("INSTAGRAMState", "0");

        String callState = ByteUtil.algorismToHEXString(Integer.valueOf(callByteStr));
        String smsState = ByteUtil.algorismToHEXString(Integer.valueOf(smsByteStr));
        String weichatState = ByteUtil.algorismToHEXString(Integer.valueOf(weichatByteStr));
        String qqByteState = ByteUtil.algorismToHEXString(Integer.valueOf(qqByteStr));
        String facebookState = ByteUtil.algorismToHEXString(Integer.valueOf(facebookByteStr));
        String twitterState = ByteUtil.algorismToHEXString(Integer.valueOf(twitterByteStr));
        String skypeState = ByteUtil.algorismToHEXString(Integer.valueOf(skypeByteStr));
        String lineState = ByteUtil.algorismToHEXString(Integer.valueOf(lineBikeByteStr));
        String whatsappState = ByteUtil.algorismToHEXString(Integer.valueOf(whatsappByteStr));
        String kakaoState = ByteUtil.algorismToHEXString(Integer.valueOf(kakaoByteStr));
        String instagramState = ByteUtil.algorismToHEXString(Integer.valueOf(instagramByteStr));

        // Eleven flags in fixed positions: call, SMS, WeChat, QQ, Facebook, Twitter, Skype, Line,
        // WhatsApp, KakaoTalk, Instagram; inserting a new app in the middle shifts every later
        // field.
        return SendData.getProtocol((byte) 18, (byte) 7,
                ByteUtil.hexStringToBytes(callState + smsState + weichatState + qqByteState + facebookState + twitterState + skypeState + lineState + whatsappState + kakaoState + instagramState));
    }

    //推送提醒
    public static byte[] getSendPushRemindValue(int isShow, byte[] datas) {
        // Only isShow == 1 selects subtype 18; every other value, including 0 and negatives,
        // selects 17.
        if (isShow == 1) {
            return SendData.getProtocol((byte) 18, (byte) 18, datas);
        } else {
            return SendData.getProtocol((byte) 18, (byte) 17, datas);
        }
    }

    //同步联系人
    public static byte[] getSynContractValue(byte[] values) {
        // The caller supplies the already-encoded contact bytes; they are wrapped unchanged.
        return SendData.getProtocol((byte) 18, (byte) 19, values);
    }

    //删除局部联系人
    public static byte[] getDeleteContractValue(byte[] values) {
        return SendData.getProtocol((byte) 18, (byte) 23, values);
    }

    //设置天气信息
    public static byte[] getWeatherInfoValue(byte[] values) {
        return SendData.getProtocol((byte) 18, (byte) 32, values);
    }

    //设置是否开启查找手机
    public static byte[] getSetFindMeValue(final boolean benRun) {
        // Each toggle below sends one byte, 1 for true and 0 for false, through SwitchProtocol.
        return SwitchProtocol((byte) 18, (byte) 11, benRun ? (byte) 1 : (byte) 0);
    }

    //设置是否开启拍照
    public static byte[] getSetCaremaValue(final boolean temBool) {
        return SwitchProtocol((byte) 18, (byte) 12, temBool ? (byte) 1 : (byte) 0);
    }

    //运动时接收实时心率
    public static byte[] getSportHeartRateRecive(final boolean temBool) {
        return SwitchProtocol((byte) 18, (byte) 13, temBool ? (byte) 1 : (byte) 0);
    }

    //运动时接收实时血氧
    public static byte[] getSportBloodRateRecive(final boolean temBool) {
        return SwitchProtocol((byte) 18, (byte) 14, temBool ? (byte) 1 : (byte) 0);
    }

    //定时测量开关
    public static byte[] getSportMeasureRecive(final boolean temBool) {
        return SwitchProtocol((byte) 18, (byte) 24, temBool ? (byte) 1 : (byte) 0);
    }

    //读取运动数据
    public static byte[] getSportKeyGet(final boolean temBool) {
        // These builders use main type 21 instead of 18.
        return SwitchProtocol((byte) 21, (byte) 1, temBool ? (byte) 1 : (byte) 0);
    }

    //读取当天运动数据
    public static byte[] getSportKeyDayGet(final boolean temBool) {
        return SwitchProtocol((byte) 21, (byte) 13, temBool ? (byte) 1 : (byte) 0);
    }

    //开启/关闭 实时测量运动模式
    public static byte[] getTurnOnRealTimeStep(final boolean temBool) {
        return SwitchProtocol((byte) 21, (byte) 6, temBool ? (byte) 1 : (byte) 0);
    }

    //设置手环语言
    public static byte[] getSetLanguage(final int temBool) {
        // The int is cast to byte, so only its low 8 bits reach the band.
        return SwitchProtocol((byte) 18, (byte) 21, (byte) temBool);
    }

    //测试数据开关
    public static byte[] getTestDatas(final boolean temBool) {
        return SwitchProtocol((byte) 18, (byte) 16, temBool ? (byte) 1 : (byte) 0);
    }

    //绑定时返回0x02给手环
    public static byte[] getPair() {
        // Sends the fixed value 0x02 under subtype 10 instead of a boolean flag.
        return SwitchProtocol((byte) 18, (byte) 10, (byte) 0x02);
    }

    /**
     * Produces an 8-byte frame whose length field is 5; bs[6] and bs[7] stay 0, which reads as a
     * zero payload length.
     */
    public static byte[] getNoValueProtocol(byte mainType, byte subType) {
        Integer length = getLength();
        byte[] bs = new byte[length];
        bs[0] = (byte) 0xcd;
        byte[] lengthBytes = ByteUtil.intToBytes(length - 3);
        // Bytes from index 2 of intToBytes fill bs[1] onward; bs[3] to bs[5] are written
        // afterwards, so the header fields win over anything copied that far.
        System.arraycopy(lengthBytes, 2, bs, 1, lengthBytes.length - 2);
        bs[3] = mainType;
        bs[4] = 1;
        bs[5] = subType;
        return bs;
    }

    /**
     * Header size shared by getNoValueProtocol and getProtocol; changing it changes every frame
     * length and payload offset.
     */
    public static Integer getLength() {
        return 8;
    }

    public static byte[] getProtocol(byte mainType, byte subType, byte[] buffers) {
        // Total size is header plus payload, e.g. a 5-byte payload gives 13 bytes, a length field
        // of 10 and a payload-length field of 5.
        int length = getLength() + buffers.length;
        byte[] bs = new byte[length];
        bs[0] = (byte) 0xcd;
        byte[] lengthBytes = ByteUtil.intToBytes(length - 3);
        System.arraycopy(lengthBytes, 2, bs, 1, lengthBytes.length - 2);
        bs[3] = mainType;
        bs[4] = 1;
        bs[5] = subType;
        byte[] buffersLengthBytes = ByteUtil.intToBytes(buffers.length);
        // The payload length is written into bs[6] onward the same way, before the payload is
        // copied in from offset 8.
        System.arraycopy(buffersLengthBytes, 2, bs, 6, buffersLengthBytes.length - 2);
        System.arraycopy(buffers, 0, bs, 8, buffers.length);
        return bs;
    }

    /**
     * 发送绑定和解绑数据
     *
     * @param value true为绑定，否则为解绑
     */
    public static byte[] getIsBingding(boolean value) {
        if (value) {
            // Short five-byte frames: the length field 2 is the size minus 3, and the main type
            // alone (19 bind, 20 unbind) selects the action, with no subtype.
            return new byte[]{(byte) 0xcd, 0, 2, 19, 1};
        }
        return new byte[]{(byte) 0xcd, 0, 2, 20, 1};
    }

    /**
     * 获取设备设置信息
     *
     * @param type 1 或 2，其他值返回空数组
     */
    public static byte[] getDeviceSetInfo(int type) {
        if (type == 1) {
            return new byte[]{(byte) 0xcd, 0, 2, 24, 1};
        } else if (type == 2) {
            return new byte[]{(byte) 0xcd, 0, 2, 25, 1};
        }
        // Any type other than 1 or 2 returns an empty array, so callers must check the length
        // before sending.
        return new byte[0];
    }

    /**
     * 按key读取手环信息
     */
    public static byte[] getSetInfoByKey(byte key) {
        // The key goes into the subtype slot of a payload-less frame under main type 26.
        return SendData.getNoValueProtocol((byte) 26, key);
    }

    /**
     * 重启设备
     */
    public static byte[] getResetDevice() {
        // Fixed five-byte frame with main type 29, same shape as the bind frames.
        return new byte[]{(byte) 0xcd, 0, 2, 29, 1};
    }

    /**
     * 进入升级模式
     */
    public static byte[] getEnterOtaMode() {
        return SendData.getNoValueProtocol((byte) 18, (byte) 25);
    }

    /**
     * 表盘升级
     */
    public static byte[] getDialUpdateStartValue(byte byte1, byte byte2, byte[] bytes) {
        // The payload is built by NumberUtils.combineBytes from the two given bytes and the array,
        // then sent under main type 31, subtype 2.
        byte[] value = NumberUtils.combineBytes(new byte[]{byte1, byte2}, bytes);
        return SendData.getProtocol((byte) 31, (byte) 2, value);
    }

    /**
     * 表盘升级
     */
    public static byte[] getDialUpdateFileValue(byte[] bytes) {
        // File data uses subtype 1 and the finish frame subtype 3, both under main type 31.
        return SendData.getProtocol((byte) 31, (byte) 1, bytes);
    }

    /**
     * 表盘升级
     */
    public static byte[] getDialUpdateFinishValue(byte[] bytes) {
        return SendData.getProtocol((byte) 31, (byte) 3, bytes);
    }

    public static byte[] getDialUpdateStatusValue(int status){
        // The status is cast to byte and sent as the subtype of a payload-less frame under main
        // type 32.
        return SendData.getNoValueProtocol((byte) 32, (byte) status);
    }

    public static byte[] getTempUniteValue(byte[] bytes) {
        return SendData.getProtocol((byte) 18, (byte) 33, bytes);
    }

    /**
     * Writes by hand a 9-byte frame with a one-byte payload: length field 6 (9 minus 3), payload
     * length 0x0001 in bs[6] and bs[7], and the value in bs[8].
     */
    public static byte[] SwitchProtocol(byte mainType, byte subType, byte disable) {
        byte[] bs = new byte[9];
        bs[0] = (byte) 0xcd;
        bs[1] = 0;
        bs[2] = 0x06;
        bs[3] = mainType;
        bs[4] = 1;
        bs[5] = subType;
        bs[6] = 0;
        bs[7] = 0x01;
        bs[8] = disable;
        return bs;
    }
}
