/*
 * Holds a generic reply status: a response code with a getter and setter, and a description
 * reachable only through the inherited get and set.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class ResponseStatus extends GenericJson {

    /**
     * Travels as a JSON string and is parsed back to a Long.
     */
    @Key
    @JsonString
    private Long responseCode;

    @Key
    private String responseDescription;

    @Override
    public ResponseStatus clone() {
        return (ResponseStatus)super.clone();
    }

    public Long getResponseCode() {
        return responseCode;
    }

    @Override
    public ResponseStatus set(String fieldName, Object value) {
        return (ResponseStatus) super.set(fieldName, value);
    }

    public ResponseStatus setResponseCode(Long responseCode) {
        this.responseCode = responseCode;
        return this;
    }
}
