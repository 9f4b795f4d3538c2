package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ResponseStatus.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class ResponseStatus extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long responseCode;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String responseDescription;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public ResponseStatus clone() {
    return (ResponseStatus) super.clone();
  }

  /**
   * The value may be {@code null}.
   */
  public Long getResponseCode() {
    // Parsed from a JSON string, e.g. "1" gives 1L. Null when the key is absent, so unboxing it
    // unchecked can throw.
    return responseCode;
  }

  @Override
  public ResponseStatus set(String fieldName, Object value) {
    // Unmatched names are kept as extra keys. The cast keeps chaining typed.
    return (ResponseStatus) super.set(fieldName, value);
  }

}
