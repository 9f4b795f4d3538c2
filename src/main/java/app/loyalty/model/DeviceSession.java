/*
 * Pairs a user id with a device mac and a token for a session request; the chained setters are its
 * only typed access, as the class has no getters.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class DeviceSession extends GenericJson {

    /**
     * Written as a JSON string, so 7 becomes "7".
     */
    @Key
    @JsonString
    private Long fkUser;
    @Key
    private String mac;
    @Key
    private String token;

    @Override
    public DeviceSession clone() {
        return (DeviceSession) super.clone();
    }

    @Override
    public DeviceSession set(String fieldName, Object value) {
        return (DeviceSession) super.set(fieldName, value);
    }

    public DeviceSession setFkUser(Long fkUser) {
        this.fkUser = fkUser;
        return this;
    }

    public DeviceSession setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public DeviceSession setToken(String token) {
        this.token = token;
        return this;
    }

}
