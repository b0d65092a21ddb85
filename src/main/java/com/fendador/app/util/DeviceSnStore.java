/*
 * Stores one marker per push device id in a private SharedPreferences file named device_sn, under
 * the key "sn." followed by the id. getSn reads the marker back and saveSn writes it.
 */
package com.fendador.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device serial of each push device id. The serial is the device id itself, so a
 * stored serial means the id has already been reported to the backend.
 */
public class DeviceSnStore {
    private static DeviceSnStore instance;

    private final SharedPreferences prefs;

    private DeviceSnStore(Context context) {
        // Uses the application context, so the singleton keeps no Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("device_sn", Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that two first calls cannot build two instances, and the
     * context of the first call is the one kept.
     */
    public static synchronized DeviceSnStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSnStore(context);
        }
        return instance;
    }

    /**
     * @return the serial saved for deviceId, or null if there is none
     */
    public String getSn(String deviceId) {
        return prefs.getString("sn." + deviceId, null);
    }

    public void saveSn(String deviceId) {
        // apply writes to disk in the background, but getSn sees the new value at once from
        // memory.
        prefs.edit().putString("sn." + deviceId, deviceId).apply();
    }
}
