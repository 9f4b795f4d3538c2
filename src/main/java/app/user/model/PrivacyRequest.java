package app.user.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for PrivacyRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over
 * HTTP.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class PrivacyRequest extends GenericJson {
    /** Serialized as a JSON string. */
    @JsonString
    @Key
    private Long fkUser;

    /**
     * Boxed so that an unset value stays null and is left out of the JSON, unlike false.
     */
    @Key
    private Boolean privacyPermission;

    @Key
    private String token;

    @Override
    public PrivacyRequest clone()
    {
        return (PrivacyRequest) super.clone();
    }

    @Override
    public PrivacyRequest set(String fieldName, Object value)
    {
        return (PrivacyRequest) super.set(fieldName, value);
    }

    /**
     * Each setter returns this so the id, flag and token can be set in one chain.
     */
    public PrivacyRequest setFkUser(Long fkUser)
    {
        this.fkUser = fkUser;
        return this;
    }

    public PrivacyRequest setPrivacyPermission(Boolean privacyPermission)
    {
        this.privacyPermission = privacyPermission;
        return this;
    }

    public PrivacyRequest setToken(String token)
    {
        this.token = token;
        return this;
    }
}
