package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for SessionRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class SessionRequest extends GenericJson {

  /**
   * Value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * Value may be {@code null}.
   */
  @Key
  private UserInfo userInfo;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public SessionRequest clone() {
    return (SessionRequest) super.clone();
  }

  /**
   * Names matching a field set it. Others become extra keys.
   */
  @Override
  public SessionRequest set(String fieldName, Object value) {
    return (SessionRequest) super.set(fieldName, value);
  }

  /**
   * @param email email or {@code null} for none
   */
  public SessionRequest setEmail(String email) {
    // Returns this for chaining. Null omits the key from the JSON.
    this.email = email;
    return this;
  }

  /**
   * @param token token or {@code null} for none
   */
  public SessionRequest setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * @param userInfo userInfo or {@code null} for none
   */
  public SessionRequest setUserInfo(UserInfo userInfo) {
    // Stores the reference, so later edits to that UserInfo show up when this request is
    // serialized.
    this.userInfo = userInfo;
    return this;
  }

}
