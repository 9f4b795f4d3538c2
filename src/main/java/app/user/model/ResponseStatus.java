package app.user.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for ResponseStatus.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over
 * HTTP.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class ResponseStatus extends GenericJson {

    /** Serialized as a JSON string. */
    @JsonString
    @Key
    private Long responseCode;

    @Key
    private String responseDescription;

    @Override
    public ResponseStatus clone()
    {
        return (ResponseStatus) super.clone();
    }

    /**
     * Returns null when the response carried no code, and unboxing that to long would throw.
     */
    public Long getResponseCode()
    {
        return responseCode;
    }

    @Override
    public ResponseStatus set(String fieldName, Object value)
    {
        // Narrows the return type so chained calls keep this class.
        return (ResponseStatus) super.set(fieldName, value);
    }
}
