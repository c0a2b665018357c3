package com.ixtafen.event.database.model;

import org.greenrobot.greendao.Property;

/**
 * Ordinals 0 to 9 give each column's cursor position and must match the table's column order.
 */
public class EventParamDao$Properties {
    /**
     * A boxed Long lets an entity have no key before insert. This is the primary key, stored as
     * "_id".
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    public final static Property StrValue = new Property(2, String.class, "strValue", false, "str_value");
    public final static Property LongValue = new Property(3, long.class, "longValue", false, "long_value");
    public final static Property DoubleValue = new Property(4, double.class, "doubleValue", false, "double_value");
    public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
    public final static Property State = new Property(6, int.class, "state", false, "STATE");
    public final static Property EventId = new Property(7, long.class, "eventId", false, "event_id");
    public final static Property EventName = new Property(8, String.class, "eventName", false, "event_name");
    public final static Property Timestamp = new Property(9, long.class, "timestamp", false, "TIMESTAMP");
}
