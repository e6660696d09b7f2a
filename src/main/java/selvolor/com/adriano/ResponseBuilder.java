/*
 * Collects one reply as a JSON object and emits it as a string on the Flutter event stream. The
 * method-channel result and the event sink are static and shared by all builders; MainActivity
 * sets them for each call and when Dart starts listening. Each builder from getResponseBuilder
 * owns its own JSON object.
 */
package selvolor.com.adriano;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBuilder {
    private static MethodChannel.Result syncResult;
    private static EventChannel.EventSink asyncResult;
    private JSONObject response;

    /**
     * Leaves response null, so a builder must come from getResponseBuilder, or the add methods
     * fail.
     */
    public ResponseBuilder() {
    }

    public static void setAsyncChannel(EventChannel.EventSink asyncChannel) {
        ResponseBuilder.asyncResult = asyncChannel;
    }

    public static void setSyncChannel(MethodChannel.Result _channel) {
        ResponseBuilder.syncResult = _channel;
    }

    public static ResponseBuilder getResponseBuilder() {
        ResponseBuilder responseChannel = new ResponseBuilder();
        responseChannel.response = new JSONObject();
        return responseChannel;
    }

    public ResponseBuilder addObjectToResponse(String columnName, Object valueObj) {
        try {
            response.put(columnName, valueObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Stores a reversed copy of a JSONArray, so [a, b, c] is stored as [c, b, a]. A value that is
     * not an array is caught and printed, and the key is left unset.
     */
    public ResponseBuilder addReverseObjectToResponse(String columnName, Object valueObj) {
        try {
            JSONArray sorted = new JSONArray();
            for(int i = ((JSONArray)valueObj).length() - 1; i >= 0; i--) {//iterate through and add
                sorted.put(((JSONArray)valueObj).get(i));
            }
            response.put(columnName, sorted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Emits only when both a method-channel result and an event sink are registered, and returns
     * true in every case; the method-channel result itself is not answered here.
     */
    public boolean sendResponse() {
        if (syncResult != null && asyncResult != null) {
            System.out.println("-_-_-" + response.toString());
            asyncResult.success(response.toString());
        }
        return true;
    }

    public boolean sendJsonResponse() {
        if (syncResult != null && asyncResult != null)
            asyncResult.success(response.toString());
        return true;
    }

    public JSONObject getResponseJson() {
        return this.response;
    }

    public String getResponseString() {
        return this.response.toString();
    }

}
