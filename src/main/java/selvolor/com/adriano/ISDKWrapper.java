/*
 * Defines the device-independent command set that MainActivity drives for every supported
 * wearable. The four setters return the wrapper, so the name, date, MAC address and response
 * channel can be chained before a command is issued. Each remaining method starts one device
 * action, and its result is expected to come back through the ResponseBuilder that was set.
 */
package selvolor.com.adriano;

import java.util.HashMap;

public interface ISDKWrapper {
    ISDKWrapper setName(String name);

    ISDKWrapper setDateForData(String dateForData);

    ISDKWrapper setMacAddress(String mac);

    ISDKWrapper setResponseChannel(ResponseBuilder responseChannel);

    void startScan();

    void connectDevice();

    void disconnectDevice();

    /**
     * MainActivity passes true to every query that takes a boolean; what the flag changes is
     * decided by each implementation.
     */
    void isConnected(boolean active);

    void getBatteryLevel(boolean active);

    void getVersion(boolean active);

    void setParameters(HashMap<String, String> params);

    void getParameters(boolean active);

    void getAllCurrentData(boolean active);

    void retrieveAllData();

    void getAllCurrentSettings(boolean active);

    void setAllCurrentSettings(HashMap<String, Boolean> params);

    void getClockTimer(boolean active);

    void setClockTimer(HashMap<String, Integer> params, byte[] arrayWeek);

    void findBracelet();

    void setSedentary(HashMap<String, Integer> params);

    void getSedentary(boolean active);

    void setDrinkReminder(HashMap<String, Integer> params);

    void getDrinkReminder(boolean active);

    void startHeart();

    void hearthData(boolean active);

    void startBloodPressure();

    void bloodPressureData(boolean active);

    void startOxygen();

    void oxygenData(boolean active);

    void startTemperature();

    void shakePhoto();

    void temperatureData(boolean active);

    void sleepData(String startHour, String endHour, boolean active);

    void pedometerData(boolean active);

    void smsNotification(HashMap<String, Object> params);

    void callNotification(HashMap<String, Object> params);

    void chatNotification(HashMap<String, Object> params);

    void connect();

    /**
     * MainActivity calls this after every command it dispatches and again on pause.
     */
    void unregister();
}
