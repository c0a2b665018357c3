/*
 * Static shortcuts over a DataConverter. Each OrDefault method calls the converter's one-argument
 * toXOrNull and returns the given default when that gives null. Each OrNull method calls the
 * two-argument form with null as the second argument and returns its result unchanged.
 */
package bidmachine.data;

import io.bidmachine.utils.data.DataConverter;

public abstract class DataConverterUtil {
    /**
     * For example, a null result with z true returns true, while a Boolean.FALSE result returns
     * false whatever z is.
     */
    public static boolean getBooleanOrDefault(DataConverter dataConverter, Object obj, boolean z) {
        Boolean bool = dataConverter.toBooleanOrNull(obj);
        return bool != null ? bool.booleanValue() : z;
    }

    public static Boolean getBooleanOrNull(DataConverter dataConverter, Object obj) {
        return dataConverter.toBooleanOrNull(obj, null);
    }

    public static double getDoubleOrDefault(DataConverter dataConverter, Object obj, double d) {
        Double d2 = dataConverter.toDoubleOrNull(obj);
        return d2 != null ? d2.doubleValue() : d;
    }

    public static Double getDoubleOrNull(DataConverter dataConverter, Object obj) {
        return dataConverter.toDoubleOrNull(obj, null);
    }

    public static float getFloatOrDefault(DataConverter dataConverter, Object obj, float f) {
        Float f2 = dataConverter.toFloatOrNull(obj);
        return f2 != null ? f2.floatValue() : f;
    }

    public static Float getFloatOrNull(DataConverter dataConverter, Object obj) {
        return dataConverter.toFloatOrNull(obj, null);
    }

    public static int getIntegerOrDefault(DataConverter dataConverter, Object obj, int i) {
        Integer num = dataConverter.toIntegerOrNull(obj);
        return num != null ? num.intValue() : i;
    }

    public static Integer getIntegerOrNull(DataConverter dataConverter, Object obj) {
        return dataConverter.toIntegerOrNull(obj, null);
    }

    /**
     * Unlike the other methods here, this one passes on a checked Exception from toOrNull.
     */
    public static Object getObjectOrNull(DataConverter dataConverter, Object obj) throws Exception {
        return dataConverter.toOrNull(obj, null);
    }

    public static String getStringOrNull(DataConverter dataConverter, Object obj) {
        return dataConverter.toStringOrNull(obj, null);
    }

}
