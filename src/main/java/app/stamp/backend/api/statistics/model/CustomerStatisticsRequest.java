/*
 * The request body for customerStatistics: an email field and a customerId, both set through
 * chained setters.
 */
package app.stamp.backend.api.statistics.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * The caller puts the login token in email.
 */
public final class CustomerStatisticsRequest extends GenericJson {

    @Key
    private String email;

    /**
     * The value is quoted on the wire, so a customerId of 15 is serialized as "15"; when it is
     * left null, the key is left out.
     */
    @Key
    @JsonString
    private Long customerId;

    public CustomerStatisticsRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public CustomerStatisticsRequest setCustomerId(Long customerId) {
        this.customerId = customerId;
        return this;
    }

    @Override
    public CustomerStatisticsRequest set(String fieldName, Object value) {
        return (CustomerStatisticsRequest) super.set(fieldName, value);
    }

    @Override
    public CustomerStatisticsRequest clone() {
        return (CustomerStatisticsRequest) super.clone();
    }
}
