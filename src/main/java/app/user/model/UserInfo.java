package app.user.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for UserInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over
 * HTTP.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class UserInfo extends GenericJson {
    /**
     * Kept as text as received; no numeric check is made here.
     */
    @Key
    private String age;

    @Key
    private String cap;

    @Key
    private String email;

    /** Serialized as a JSON string. */
    @JsonString
    @Key
    private Long fkUser;

    @Key
    private String gender;

    /**
     * Parsed from and written as an RFC 3339 date-time string.
     */
    @Key
    private DateTime lastModifyTimestamp;

    @Key
    private String name;

    @Key
    private String phone;

    @Key
    private String picture;

    @Key
    private String surname;

    @Key
    private String town;

    @Override
    public UserInfo clone()
    {
        // The cast holds because clone keeps this object's runtime class.
        return (UserInfo) super.clone();
    }

    @Override
    public UserInfo set(String fieldName, Object value)
    {
        return (UserInfo) super.set(fieldName, value);
    }
}
