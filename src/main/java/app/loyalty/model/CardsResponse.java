/*
 * Carries a full cards reply as separate lists of cards, their places and their configurations,
 * plus a string-to-string rules map and a response status, all read through getters after parsing.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;
import java.util.Map;

public final class CardsResponse extends GenericJson {

    @Key
    private List<LoyaltyCard> cards;

    @Key
    private List<CardPlace> cardsPlaces;

    @Key
    private List<CardConfiguration> cardsConfiguration;

    /**
     * Keys and values are both plain strings; any structure inside a rule value has to be decoded
     * by the caller.
     */
    @Key
    private Map<String, String> cardsRule;

    /**
     * Sent as a JSON string and parsed back to a Long; it stays null when the key is absent.
     */
    @Key
    @JsonString
    private Long responseCode;

    @Key
    private String responseDescription;

    @Override
    public CardsResponse clone() {
        return (CardsResponse) super.clone();
    }

    public List<LoyaltyCard> getCards() {
        return cards;
    }

    public List<CardConfiguration> getCardsConfiguration() {
        return cardsConfiguration;
    }

    public List<CardPlace> getCardsPlaces() {
        return cardsPlaces;
    }

    public Map<String, String> getCardsRule() {
        return cardsRule;
    }

    public Long getResponseCode() {
        return responseCode;
    }

    @Override
    public CardsResponse set(String fieldName, Object value) {
        return (CardsResponse) super.set(fieldName, value);
    }

}
