package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for SignUpRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class SignUpRequest extends GenericJson {

  /**
   * Value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String gcmtoken;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String password;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String userAgent;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long userRoleId;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public SignUpRequest clone() {
    return (SignUpRequest) super.clone();
  }

  /**
   * Fields without a typed setter can be filled here by their JSON key name. Unmatched names
   * become extra keys.
   */
  @Override
  public SignUpRequest set(String fieldName, Object value) {
    return (SignUpRequest) super.set(fieldName, value);
  }

  /**
   * @param email email or {@code null} for none
   */
  public SignUpRequest setEmail(String email) {
    this.email = email;
    // Each setter returns this, so a request can be built in one chain. Passing null leaves the
    // key out of the JSON.
    return this;
  }

  /**
   * @param gcmtoken gcmtoken or {@code null} for none
   */
  public SignUpRequest setGcmtoken(String gcmtoken) {
    this.gcmtoken = gcmtoken;
    return this;
  }

  /**
   * @param password password or {@code null} for none
   */
  public SignUpRequest setPassword(String password) {
    // Stored and serialized exactly as passed. This class does not transform it.
    this.password = password;
    return this;
  }

  /**
   * @param userAgent userAgent or {@code null} for none
   */
  public SignUpRequest setUserAgent(String userAgent) {
    this.userAgent = userAgent;
    return this;
  }

  /**
   * @param userRoleId userRoleId or {@code null} for none
   */
  public SignUpRequest setUserRoleId(Long userRoleId) {
    // @JsonString on the field sends it as a quoted string, e.g. 3L becomes "3".
    this.userRoleId = userRoleId;
    return this;
  }

}
