/*
 * Holds one parameter row of a logged event, tied to it by eventId and eventName, with a timestamp
 * and upload state. Each typed constructor fills only the value field its type uses and leaves the
 * others at null, 0 or 0.0, so a reader must switch on type to pick the value. The typed
 * constructors leave id null, while the ten-argument form takes every column as stored.
 */
package app.event.entity;

/**
 * One parameter of a logged event: text goes to strValue, whole numbers and booleans (1 or 0) to
 * longValue, decimals to doubleValue; type says which.
 */
public class EventParamEntity {
    /**
     * Codes stored in type; TYPE_BOOLEAN shares longValue with TYPE_LONG, so only this code tells
     * true from the number 1.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_DOUBLE = 2;
    public static final int TYPE_BOOLEAN = 3;

    private Long id;
    private String name;
    private String strValue;
    private long longValue;
    private double doubleValue;
    private int type;
    private int state;
    /**
     * The id of the event this parameter belongs to; eventName and timestamp are stored per
     * parameter as the caller gives them.
     */
    private long eventId;
    private String eventName;
    private long timestamp;

    /**
     * Takes every column in storage order; nothing is checked, so type and the filled value field
     * may disagree.
     */
    public EventParamEntity(Long id, String name, String strValue, long longValue, double doubleValue, int type,
                            int state, long eventId, String eventName, long timestamp) {
        this.id = id;
        this.name = name;
        this.strValue = strValue;
        this.longValue = longValue;
        this.doubleValue = doubleValue;
        this.type = type;
        this.state = state;
        this.eventId = eventId;
        this.eventName = eventName;
        this.timestamp = timestamp;
    }

    /**
     * For text, strValue holds the value and type is TYPE_STRING; a null value is kept as null.
     */
    public EventParamEntity(String name, String value, long eventId, String eventName, long timestamp, int state) {
        this(null, name, value, 0L, 0.0, TYPE_STRING, state, eventId, eventName, timestamp);
    }

    /**
     * For a whole number, longValue holds it while strValue stays null and doubleValue 0.0.
     */
    public EventParamEntity(String name, long value, long eventId, String eventName, long timestamp, int state) {
        this(null, name, null, value, 0.0, TYPE_LONG, state, eventId, eventName, timestamp);
    }

    public EventParamEntity(String name, double value, long eventId, String eventName, long timestamp, int state) {
        this(null, name, null, 0L, value, TYPE_DOUBLE, state, eventId, eventName, timestamp);
    }

    public EventParamEntity(String name, boolean value, long eventId, String eventName, long timestamp, int state) {
        this(null, name, null, value ? 1L : 0L, 0.0, TYPE_BOOLEAN, state, eventId, eventName, timestamp);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
