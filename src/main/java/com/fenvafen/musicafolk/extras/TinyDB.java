package com.fenvafen.musicafolk.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps values in the app's default SharedPreferences; a list of objects is kept as one JSON
 * array of text.
 */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Saves a list already in its JSON form, as getListObject reads it back.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        return new Gson().fromJson(preferences.getString(key, "[]"),
                TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }
}
