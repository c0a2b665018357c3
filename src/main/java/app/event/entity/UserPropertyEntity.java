/*
 * Holds one user property row as a name with a text value, plus the set time, upload state and
 * platform bitmask passed by the caller. The getters and setters read and replace single fields
 * with no checks.
 */
package app.event.entity;

/**
 * One user property set, with when it was set, its upload state and the platforms it was sent to
 * (bitmask of EwEventSDK.EventPlatform values).
 */
public class UserPropertyEntity {
    private Long id;
    private String name;
    private String value;
    private long timestamp;
    private int state;
    /**
     * A bitmask, so one row can record several platforms at once.
     */
    private int platform;

    public UserPropertyEntity(Long id, String name, String value, long timestamp, int state, int platform) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
        this.state = state;
        this.platform = platform;
    }

    /**
     * Leaves id null; the six-argument form carries an existing id.
     */
    public UserPropertyEntity(String name, String value, long timestamp, int state, int platform) {
        this(null, name, value, timestamp, state, platform);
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
