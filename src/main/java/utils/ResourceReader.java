package utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.ixtafen.GsonProvider;

/**
 * Reads the app's JSON data files from raw resources.
 */
public abstract class ResourceReader {

    /** The JSON list in raw resource {@code resId}, each element read as {@code type}. */
    public static <T> List<T> loadList(Context context, int resId, Class<T> type) {
        String json = com.ixtafen.policy.util.ResourceReader.readRawResourceAsString(context, resId);
        return GsonProvider.getGson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
