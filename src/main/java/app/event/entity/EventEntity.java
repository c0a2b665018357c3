package app.event.entity;

/**
 * One logged event in the local database "ew_event": its name, when it was logged, its upload
 * state and the platforms it was sent to (bitmask of EwEventSDK.EventPlatform values).
 */
public class EventEntity {
    private Long id;
    private String name;
    private long timestamp;
    private int state;
    private int platform;

    public EventEntity(Long id, String name, long timestamp, int state, int platform) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
        this.state = state;
        this.platform = platform;
    }

    public EventEntity(String name, long timestamp, int state, int platform) {
        this(null, name, timestamp, state, platform);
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
