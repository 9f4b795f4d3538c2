/*
 * Builds a stamp-card sync request from a user id, a login token, a last-update date and a map of
 * stamp cards to update; only the user and the token have typed setters.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.Map;

public final class StampCardsSyncRequest extends GenericJson {

    @Key
    @JsonString
    private Long fkUser;

    @Key
    private String loginToken;

    @Key
    private DateTime lastUpdateDate;

    @Key
    private Map<String, Long> stampCardsToUpdate;

    @Override
    public StampCardsSyncRequest clone() {
        return (StampCardsSyncRequest)super.clone();
    }

    @Override
    public StampCardsSyncRequest set(String fieldName, Object value) {
        return (StampCardsSyncRequest) super.set(fieldName, value);
    }

    public StampCardsSyncRequest setFkUser(Long fkUser) {
        this.fkUser = fkUser;
        return this;
    }

    public StampCardsSyncRequest setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        return this;
    }
}
