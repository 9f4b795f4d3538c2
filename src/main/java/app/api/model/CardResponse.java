package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CardResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class CardResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private AdvertisingCard card;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String ds;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long responseCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String responseDescription;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String trim;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public CardResponse clone() {
    return (CardResponse) super.clone();
  }

  /**
   * The value may be {@code null}.
   */
  public AdvertisingCard getCard() {
    // Null when the response has no card key, so check it before reading the card's fields.
    return card;
  }

  /**
   * The value may be {@code null}.
   */
  public String getDs() {
    return ds;
  }

  /**
   * The value may be {@code null}.
   */
  public Long getResponseCode() {
    // Read from a JSON string through @JsonString, e.g. "1" gives 1L. Null when absent, so compare
    // with equals rather than unboxing.
    return responseCode;
  }

  /**
   * Value may be {@code null}.
   */
  public String getTrim() {
    return trim;
  }

  /**
   * Unknown names are stored as extra keys rather than rejected. The cast keeps chaining typed.
   */
  @Override
  public CardResponse set(String fieldName, Object value) {
    return (CardResponse) super.set(fieldName, value);
  }

}
