package io.bidmachine.utils.data;

/**
 * Stand-in for BidMachine's DataConverter (not served by any registry): converts a value to the
 * asked type, or gives the default when it can't.
 */
public class DataConverter {

    public Boolean toBooleanOrNull(Object obj) {
        return toBooleanOrNull(obj, null);
    }

    public Boolean toBooleanOrNull(Object obj, Boolean def) {
        if (obj instanceof Boolean) return (Boolean) obj;
        if (obj instanceof String) return Boolean.parseBoolean((String) obj);
        return def;
    }

    public Double toDoubleOrNull(Object obj) {
        return toDoubleOrNull(obj, null);
    }

    public Double toDoubleOrNull(Object obj, Double def) {
        Number n = number(obj);
        return n != null ? Double.valueOf(n.doubleValue()) : def;
    }

    public Float toFloatOrNull(Object obj) {
        return toFloatOrNull(obj, null);
    }

    public Float toFloatOrNull(Object obj, Float def) {
        Number n = number(obj);
        return n != null ? Float.valueOf(n.floatValue()) : def;
    }

    public Integer toIntegerOrNull(Object obj) {
        return toIntegerOrNull(obj, null);
    }

    public Integer toIntegerOrNull(Object obj, Integer def) {
        Number n = number(obj);
        return n != null ? Integer.valueOf(n.intValue()) : def;
    }

    public Object toOrNull(Object obj, Object def) throws Exception {
        return obj != null ? obj : def;
    }

    public String toStringOrNull(Object obj, String def) {
        return obj != null ? obj.toString() : def;
    }

    private static Number number(Object obj) {
        if (obj instanceof Number) return (Number) obj;
        if (obj instanceof String) {
            try {
                return Double.parseDouble((String) obj);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
