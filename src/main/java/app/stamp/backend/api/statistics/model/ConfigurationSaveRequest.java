/*
 * The request body for saveConfiguration: each of the four @Key fields is written under its own
 * name, and a field left null is left out.
 */
package app.stamp.backend.api.statistics.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * A usage record: name carries the login token, configId the card and value the event.
 */
public final class ConfigurationSaveRequest extends GenericJson {

    @Key
    private String name;

    /**
     * fkUser and configId are written as JSON strings, so an id of 7 goes out as "7".
     */
    @Key
    @JsonString
    private Long fkUser;

    @Key
    @JsonString
    private Long configId;

    @Key
    private String value;

    /**
     * Setters return this, so a caller can build the record in one chained expression and pass it
     * to saveConfiguration.
     */
    public ConfigurationSaveRequest setName(String name) {
        this.name = name;
        return this;
    }

    public ConfigurationSaveRequest setFkUser(Long fkUser) {
        this.fkUser = fkUser;
        return this;
    }

    public ConfigurationSaveRequest setConfigId(Long configId) {
        this.configId = configId;
        return this;
    }

    public ConfigurationSaveRequest setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public ConfigurationSaveRequest set(String fieldName, Object value) {
        return (ConfigurationSaveRequest) super.set(fieldName, value);
    }

    @Override
    public ConfigurationSaveRequest clone() {
        return (ConfigurationSaveRequest) super.clone();
    }
}
