package io.bidmachine.utils.data;

import java.util.Map;

/**
 * Stand-in for BidMachine's DataRetriever (not served by any registry): reads values by key from a
 * map, converting with {@link DataConverter}; a missing or unconvertible value gives the default.
 */
public class DataRetriever {
    private final Map<?, ?> data;
    private final DataConverter converter = new DataConverter();

    public DataRetriever(Map<?, ?> data) {
        this.data = data;
    }

    public boolean getBoolean(Object key, boolean def) {
        return converter.toBooleanOrNull(data.get(key), def);
    }

    public Boolean getBooleanOrNull(Object key, Boolean def) {
        return converter.toBooleanOrNull(data.get(key), def);
    }

    public double getDouble(Object key, double def) {
        return converter.toDoubleOrNull(data.get(key), def);
    }

    public Double getDoubleOrNull(Object key, Double def) {
        return converter.toDoubleOrNull(data.get(key), def);
    }

    public float getFloat(Object key, float def) {
        return converter.toFloatOrNull(data.get(key), def);
    }

    public Float getFloatOrNull(Object key, Float def) {
        return converter.toFloatOrNull(data.get(key), def);
    }

    public int getInteger(Object key, int def) {
        return converter.toIntegerOrNull(data.get(key), def);
    }

    public Integer getIntegerOrNull(Object key, Integer def) {
        return converter.toIntegerOrNull(data.get(key), def);
    }

    public Object getObjectOrNull(Object key, Object def) {
        Object v = data.get(key);
        return v != null ? v : def;
    }

    public Object getOrNull(Object key, Object def) throws Exception {
        return getObjectOrNull(key, def);
    }

    public String getStringOrNull(Object key, String def) {
        return converter.toStringOrNull(data.get(key), def);
    }
}
