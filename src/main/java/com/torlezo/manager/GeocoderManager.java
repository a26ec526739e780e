/*
 * Turns coordinates into addresses and place names into coordinates by calling a geocoding web
 * service over HTTP and parsing its JSON reply. Both public methods only build the request URL and
 * hand it to getAddress. That method runs the blocking request on the calling thread and fills at
 * most maxResult Address objects with the formatted address, latitude and longitude.
 */
package com.torlezo.manager;

import android.content.Context;
import android.location.Address;

import com.torlezo.R;
import com.torlezo.constant.Constant;
import com.torlezo.utility.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible to help to execute geocoding API's.
 */

public class GeocoderManager {

    public static List<Address> getFromLocation(Context context, double latitude, double longitude, int maxResult) {
        // Locale.US forces a dot as the decimal separator whatever the device locale; for example
        // 48.5 and 2.25 become latlng=48.500000,2.250000, since %f prints six decimals.
        String geocodingUrl = String.format(Locale.US, Constant.getGeocodingUrl() + "?latlng=%1$f,%2$f&sensor=false&key=%3$s&language=" + Locale.getDefault().getCountry(), latitude, longitude, context.getResources().getString(R.string.google_maps_key));

        return getAddress(geocodingUrl, maxResult);
    }

    public static List<Address> getFromLocationName(String locationName, int maxResult) {
        String address = null;
        try {
            // The place name is URL-encoded as UTF-8, so a space becomes a plus sign; an encoding
            // failure returns null rather than an empty list.
            address = Constant.getGeocodingUrl() + "?address=" + URLEncoder.encode(locationName, "UTF-8") + "&ka&sensor=false";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return getAddress(address, maxResult);
    }

    private static List<Address> getAddress(String stringUrl, int maxResult) {
        HttpURLConnection httpURLConnection = null;
        // Stays null if connecting or reading fails before the list is created, so callers must
        // handle a null result as well as an empty one.
        List<Address> addresses = null;
        try {
            httpURLConnection = (HttpURLConnection) (new URL(stringUrl)).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoOutput(true);
            // Ten seconds for each read; no connect timeout is set.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line).append("\n");
            }
            JSONObject jsonObject = new JSONObject(jsonString.toString());
            addresses = new ArrayList<>();
            // Any status other than OK yields an empty list rather than null.
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                JSONArray results = jsonObject.getJSONArray("results");
                L.e("GEOCODING_RESPONSE", results.toString());
                if (results.length() > 0) {
                    // Stops at whichever is smaller, the number of results or maxResult; with five
                    // results and maxResult 1 only the first is kept. A JSON error partway leaves
                    // the addresses built so far in the returned list.
                    for (int i = 0; i < results.length() && i < maxResult; i++) {
                        JSONObject result = results.getJSONObject(i);
                        Address address = new Address(Locale.getDefault());
                        address.setAddressLine(0, result.getString("formatted_address"));
                        address.setLatitude(result.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                        address.setLongitude(result.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                        addresses.add(address);
                    }
                }
            }
        } catch (IOException e) {
            L.e("Error calling Google geocode webservice.", e);
        } catch (JSONException e) {
            L.e("Error parsing Google geocode webservice response.", e);
        } finally {
            // In finally, so the connection is released on success and on both caught failures.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return addresses;
    }
}
