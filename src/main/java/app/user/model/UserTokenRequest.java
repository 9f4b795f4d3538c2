package app.user.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for UserTokenRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over
 * HTTP.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class UserTokenRequest extends GenericJson {

    /** Serialized as a JSON string. */
    @JsonString
    @Key
    private Long fkUser;

    /**
     * Fields left null are not written to the outgoing JSON.
     */
    @Key
    private String token;

    @Override
    public UserTokenRequest clone()
    {
        // The cast holds because clone keeps this object's runtime class.
        return (UserTokenRequest) super.clone();
    }

    @Override
    public UserTokenRequest set(String fieldName, Object value)
    {
        return (UserTokenRequest) super.set(fieldName, value);
    }

    /**
     * Setters return this so a request can be built in one chain.
     */
    public UserTokenRequest setFkUser(Long fkUser)
    {
        this.fkUser = fkUser;
        return this;
    }

    public UserTokenRequest setToken(String token)
    {
        this.token = token;
        return this;
    }
}
