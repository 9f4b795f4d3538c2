package app.user.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for UserRecord.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over
 * HTTP.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class UserRecord extends GenericJson {
    @Key
    private DateTime creationTimestamp;

    @Key
    private String displayName;

    @Key
    private String email;

    /** Serialized as a JSON string. */
    @JsonString
    @Key
    private Long fkStatus;

    /** Serialized as a JSON string. */
    @JsonString
    @Key
    private Long fkUserRole;

    @Key
    private String gcmtoken;

    /** Serialized as a JSON string. */
    @JsonString
    @Key
    private Long id;

    @Key
    private DateTime lastModifyTimestamp;

    @Key
    private String loginToken;

    /**
     * Null when absent from the response, so callers must not unbox it directly.
     */
    @Key
    private Boolean privacyPermission;

    /** Response status values. */
    @JsonString
    @Key
    private Long responseCode;

    @Key
    private String responseDescription;

    @Key
    private String salt;

    /**
     * Nested object, parsed with its own field mapping; null when the response has no userInfo
     * key.
     */
    @Key
    private UserInfo userInfo;

    @Override
    public UserRecord clone()
    {
        return (UserRecord) super.clone();
    }


    public Boolean getPrivacyPermission()
    {
        return privacyPermission;
    }

    /**
     * Returns null when no responseCode was sent; the JSON carries it as a string and it is parsed
     * to Long.
     */
    public Long getResponseCode()
    {
        return responseCode;
    }

    @Override
    public UserRecord set(String fieldName, Object value)
    {
        return (UserRecord) super.set(fieldName, value);
    }
}
