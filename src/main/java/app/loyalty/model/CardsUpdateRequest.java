/*
 * Builds the request body for fetching card updates: a user id and login token, paging values, a
 * last-update date and a position. Each setter returns this, so a request can be built in one
 * chained expression before serialization; fields left null are not written to the JSON.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

public final class CardsUpdateRequest extends GenericJson {

    @Key
    @JsonString
    private Long fkUser;
    @Key
    private String loginToken;
    @Key
    private DateTime lastUpdateDate;
    @Key
    private Integer page;
    @Key
    private Integer totNumber;
    @Key
    @JsonString
    private List<Long> cardsToUpdate;
    @Key
    private Double latitude;
    @Key
    private Double longitude;

    @Override
    public CardsUpdateRequest clone() {
        return (CardsUpdateRequest) super.clone();
    }

    @Override
    public CardsUpdateRequest set(String fieldName, Object value) {
        return (CardsUpdateRequest) super.set(fieldName, value);
    }

    public CardsUpdateRequest setFkUser(Long fkUser) {
        this.fkUser = fkUser;
        return this;
    }

    public CardsUpdateRequest setLastUpdateDate(DateTime lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
        return this;
    }

    public CardsUpdateRequest setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public CardsUpdateRequest setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        return this;
    }

    public CardsUpdateRequest setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public CardsUpdateRequest setPage(Integer page) {
        this.page = page;
        return this;
    }

    public CardsUpdateRequest setTotNumber(Integer totNumber) {
        this.totNumber = totNumber;
        return this;
    }

}
