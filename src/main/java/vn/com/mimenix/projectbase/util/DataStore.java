package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Singleton over one private SharedPreferences file; every write commits synchronously on the
 * calling thread.
 */
public class DataStore {
    private static final String FILE_NAME = "FilmPreference";
    private static DataStore _instance;
    private SharedPreferences store;
    SharedPreferences.Editor prefEditor;

    /**
     * With a null context the store stays null, and since the instance is cached, every later call
     * fails on it.
     */
    private DataStore(Context contex) {
        if (contex != null)
            store = contex.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get instance of {@link DataStore}
     *
     * @param context
     * @return {@link DataStore}
     */
    public static DataStore getInstance(Context context) {
        // The first context passed wins; later contexts are ignored because the instance is never
        // rebuilt.
        if (_instance == null)
            _instance = new DataStore(context);
        return _instance;
    }

    public <T> T put(String key, T value) {
        // T is erased at runtime, so this token carries no concrete type; Gson serializes using
        // the value's runtime shape.
        Type type = new TypeToken<T>() {
        }.getType();
        String json = new Gson().toJson(value, type);
        prefEditor = store.edit();
        prefEditor.putString(key, json);
        prefEditor.commit();
        return value;
    }

    public <T> T get(String key, Class<T> type) {
        // Always returns null whatever is stored; callers cannot rely on this overload to read
        // data.
        String json = store.getString(key, "");
        if (!TextUtils.isEmpty(json)) {
        }
        return null;
    }

    /**
     * @param key  tag
     * @param type kieu du lieu can phan giai
     * @return list du lieu
     */
    public <T> List<T> get(String key, Type type) {
        // A missing key yields "", which Gson turns into null rather than an empty list.
        String json = store.getString(key, "");
        @SuppressWarnings("unchecked")
        List<T> newList = (List<T>) new Gson().fromJson(json, type);
        return newList;
    }

    /**
     * put data with key
     *
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        prefEditor = store.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    /**
     * get data with given key
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        return store.getString(key, "");
    }

}
