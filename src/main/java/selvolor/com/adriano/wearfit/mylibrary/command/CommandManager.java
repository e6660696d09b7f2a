package selvolor.com.adriano.wearfit.mylibrary.command;

import android.content.Context;

import selvolor.com.adriano.wearfit.mylibrary.service.BluetoothService;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Builds the band's command frames and writes them to the band through BluetoothService.
 *
 * Every frame, both ways, is
 *   [0] 0xAB  [1..2] length of the bytes from [3] on, high byte first  [3] 0xFF  [4] command
 *   [5..] arguments
 * Numbers of more than one byte go high byte first; times are seconds since 1970.
 *
 * App to band (written here):
 *   0x91 battery level?   no arguments; the band answers 0x91
 *   0x92 version?         no arguments; the band answers 0x92
 *   0x93 set the clock    [5..6] year [7] month 1-12 [8] day [9] hour [10] minute [11] second
 *   0x74 user profile     [5] unit [6] age [7] height cm [8] weight kg [9] wearing hand [10..12] step goal
 *   0x51 sync history     [5..8] since; the band answers with its 0x51 frames from then on
 *   0x77 raise to light   [5] 1 on, 0 off
 *   0x76 sedentary alert  [5] 1 on, 0 off [6] start hour [7] start minute [8] end hour [9] end minute
 *                         [10] minutes sitting before the alert
 *   0x73 alarm            [5] id [6] 1 on, 0 off [7] hour [8] minute [9] repeat days, one bit a day
 *   0x31 measure now      [5] 0x09 heart rate, 0x21 blood pressure, 0x11 blood oxygen [6] 1 start, 0 stop;
 *                         the band answers 0x31 with the reading
 *   0x71 vibrate          no arguments
 *   0x72 message          [5] kind: 1 call, 3 SMS, 8 Skype, 10 WhatsApp, 14 Line, 15 Twitter, 18 Instagram
 *                         [6] part: 2 the text [7..] the text, UTF-8
 * Band to app: see DataParse.
 */
public class CommandManager {
    private static CommandManager instance;

    private CommandManager() {
    }

    /** One manager for the process: frames go to the running BluetoothService, whoever asks. */
    public static synchronized CommandManager getInstance(Context context) {
        if (instance == null)
            instance = new CommandManager();
        return instance;
    }

    public void getBatteryInfo() {
        send(0x91);
    }

    public void getVersion() {
        send(0x92);
    }

    public void setTimeSync() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        send(0x93, year >> 8, year, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public void sendUserInfo2(int unit, int age, int height, int weight, int wearingHand, int stepGoal) {
        send(0x74, unit, age, height, weight, wearingHand, stepGoal >> 16, stepGoal >> 8, stepGoal);
    }

    /** Asks for everything the band recorded from timeInMillis on. */
    public void syncData(long timeInMillis) {
        long seconds = timeInMillis / 1000;
        send(0x51, (int) (seconds >> 24), (int) (seconds >> 16), (int) (seconds >> 8), (int) seconds);
    }

    public void upHandLightScreen(int on) {
        send(0x77, on);
    }

    public void sedentary(int on, int startHour, int startMinute, int endHour, int endMinute, int minutes) {
        send(0x76, on, startHour, startMinute, endHour, endMinute, minutes);
    }

    public void setAlarmClock(int id, int on, int hour, int minute, int weekDays) {
        send(0x73, id, on, hour, minute, weekDays);
    }

    public void singleRealtimeMeasure(int type, int on) {
        send(0x31, type, on);
    }

    public void vibrate() {
        send(0x71);
    }

    public void sendMessage(int kind, int part, String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        byte[] frame = frame(0x72, kind, part);
        byte[] message = new byte[frame.length + utf8.length];
        System.arraycopy(frame, 0, message, 0, frame.length);
        System.arraycopy(utf8, 0, message, frame.length, utf8.length);
        int length = message.length - 3;
        message[1] = (byte) (length >> 8);
        message[2] = (byte) length;
        BluetoothService.write(message);
    }

    private static void send(int command, int... arguments) {
        BluetoothService.write(frame(command, arguments));
    }

    private static byte[] frame(int command, int... arguments) {
        byte[] frame = new byte[5 + arguments.length];
        int length = frame.length - 3;
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) 0xFF;
        frame[4] = (byte) command;
        for (int i = 0; i < arguments.length; i++)
            frame[5 + i] = (byte) arguments[i];
        return frame;
    }
}
