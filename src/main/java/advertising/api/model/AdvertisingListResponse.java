package advertising.api.model;

import java.util.List;
import java.util.Map;

/**
 * Model definition for AdvertisingListResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the advertisingTransaction. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 */
public final class AdvertisingListResponse extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<Advertising> cards;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<Object> cardsConfiguration;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private CardsPlaces cardsPlaces;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Map<String, String> cardsRule;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long responseCode;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String responseDescription;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<Advertising> getCards() {
    // Each element is parsed into Advertising. The value is null when "cards" is absent from the
    // reply.
    return cards;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.Map<String, String> getCardsRule() {
    // The values must be JSON strings to fit Map<String, String>.
    return cardsRule;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getResponseCode() {
    // Carried as a JSON string, so "0" parses to 0L. A bare number under this key makes parsing
    // throw.
    return responseCode;
  }

  @Override
  public AdvertisingListResponse set(String fieldName, Object value) {
    return (AdvertisingListResponse) super.set(fieldName, value);
  }

  @Override
  public AdvertisingListResponse clone() {
    return (AdvertisingListResponse) super.clone();
  }

}
