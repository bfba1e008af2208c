/*
 * Turns a latitude/longitude pair into an address string off the UI thread. requestAddress passes
 * latitude then longitude to execute. geocode puts them into the request URL, reads the whole JSON
 * reply and takes result.formatted_address. onPostExecute passes the string to the optional
 * GeocodeCallback on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reverse-geocodes the given lat/lng pair to a human-readable address.
 */
public class ReverseGeocodeTask extends AsyncTask<Double, Void, String> {

    private Context context;
    private GeocodeCallback callback;

    public ReverseGeocodeTask(Context context, GeocodeCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    public void requestAddress(double latitude, double longitude) {
        execute(latitude, longitude);
    }

    protected String geocode(Double... locations) {
        try {
            URL url = new URL(""
                    + locations[0] + "," + locations[1]
                    + "&output=json&pois=0");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream is = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[512];
            int read;
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Reads the reply into memory in 512-byte chunks until end of stream, then decodes the
            // bytes as UTF-8 before parsing.
            while ((read = bis.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            is.close();
            connection.disconnect();

            JSONObject responseJson = new JSONObject(result.toString("utf-8"));
            int status = responseJson.getInt("status");
            // Only status 0 yields an address; any other status, a missing field or any exception
            // falls through to returning "".
            if (status == 0) {
                JSONObject resultJson = responseJson.getJSONObject("result");
                return resultJson.getString("formatted_address");
            }
        } catch (Exception e) {
            Log.e("MposLocationService", "locationHttpException", e);
        }
        return "";
    }

    @Override
    protected String doInBackground(Double... params) {
        return geocode(params);
    }

    @Override
    protected void onPostExecute(String address) {
        deliverResult(address);
    }

    protected void deliverResult(String address) {
        // The callback may be null, in which case the address is dropped.
        if (callback != null) {
            callback.onResult(address);
        }
    }

    public interface GeocodeCallback {
        void onResult(String address);
    }

}
