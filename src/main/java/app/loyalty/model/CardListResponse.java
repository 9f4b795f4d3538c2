/*
 * Carries a card-list reply: cards and configurations keyed by string, a list of stamp cards, and
 * a response code with its description. Instances are filled by JSON parsing, and only some fields
 * have getters.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;
import java.util.Map;

public final class CardListResponse extends GenericJson {

    /**
     * JSON object keys are always strings, so these map keys stay strings here; turning one into a
     * Long is up to the caller.
     */
    @Key
    private Map<String, LoyaltyCard> cardList;

    @Key
    private Map<String, CardConfiguration> cardConfList;

    @Key
    private List<StampCard> stampCardList;

    @Key
    private String responseDescription;

    @Key
    @JsonString
    private Long responseCode;

    /**
     * id, fkUserCustomer and fkUserOperator have no getters; read them through the inherited get,
     * e.g. get("id").
     */
    @Key
    @JsonString
    private Long id;

    @Key
    @JsonString
    private Long fkUserCustomer;

    @Key
    @JsonString
    private Long fkUserOperator;

    @Override
    public CardListResponse clone() {
        return (CardListResponse) super.clone();
    }

    public Map<String, CardConfiguration> getCardConfList() {
        return cardConfList;
    }

    public Map<String, LoyaltyCard> getCardList() {
        return cardList;
    }

    public Long getResponseCode() {
        return responseCode;
    }

    public List<StampCard> getStampCardList() {
        return stampCardList;
    }

    @Override
    public CardListResponse set(String fieldName, Object value) {
        return (CardListResponse) super.set(fieldName, value);
    }

}
