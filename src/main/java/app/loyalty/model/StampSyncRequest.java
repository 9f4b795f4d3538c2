/*
 * Bundles a list of stamp transactions with a user id and a token for one stamp sync call; the
 * setters chain, and there are no getters.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

public final class StampSyncRequest extends GenericJson {

    @Key
    private List<StampTransaction> stampList;
    @Key
    @JsonString
    private Long fkUser;
    @Key
    private String token;

    @Override
    public StampSyncRequest clone() {
        return (StampSyncRequest)super.clone();
    }

    @Override
    public StampSyncRequest set(String fieldName, Object value) {
        return (StampSyncRequest) super.set(fieldName, value);
    }

    public StampSyncRequest setFkUser(Long fkUser) {
        this.fkUser = fkUser;
        return this;
    }

    /**
     * Stores the given list reference itself, so changes the caller makes to that list later show
     * up when the request is serialized.
     */
    public StampSyncRequest setStampList(List<StampTransaction> stampList) {
        this.stampList = stampList;
        return this;
    }

    public StampSyncRequest setToken(String token) {
        this.token = token;
        return this;
    }
}
