/*
 * Static shortcuts over a DataRetriever that fill in the second argument: the plain getters pass
 * false, 0.0, 0.0f or 0, and each OrNull getter passes null.
 */
package bidmachine.data;

import io.bidmachine.utils.data.DataRetriever;

public abstract class DataRetrieverUtil {

    public static boolean getBoolean(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getBoolean(obj, false);
    }

    public static Boolean getBooleanOrNull(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getBooleanOrNull(obj, null);
    }

    public static double getDouble(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getDouble(obj, 0.0d);
    }

    public static Double getDoubleOrNull(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getDoubleOrNull(obj, null);
    }

    public static float getFloat(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getFloat(obj, 0.0f);
    }

    public static Float getFloatOrNull(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getFloatOrNull(obj, null);
    }

    public static int getInteger(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getInteger(obj, 0);
    }

    public static Integer getIntegerOrNull(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getIntegerOrNull(obj, null);
    }

    /**
     * Calls getObjectOrNull on the retriever, while getOrNull below calls the retriever's
     * getOrNull.
     */
    public static Object getObjectOrNull(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getObjectOrNull(obj, null);
    }

    /**
     * The only method here that declares throws Exception, passed on from the retriever.
     */
    public static Object getOrNull(DataRetriever dataRetriever, Object obj) throws Exception {
        return dataRetriever.getOrNull(obj, null);
    }

    public static String getStringOrNull(DataRetriever dataRetriever, Object obj) {
        return dataRetriever.getStringOrNull(obj, null);
    }

}
