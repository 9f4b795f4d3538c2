package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CompanyRegistration.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class CompanyRegistration extends GenericJson {

  /**
   * Value may be {@code null}.
   */
  @Key
  private String cap;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String category;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String company;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String country;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String idCode;

  /**
   * Value may be {@code null}.
   */
  @Key
  private Double latitude;

  /**
   * Value may be {@code null}.
   */
  @Key
  private Double longitude;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String password;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String phone;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String picture;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String pictureUrl;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String province;

  /**
   * Value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long roleId;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String street;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String streetNumber;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String town;

  /**
   * Value may be {@code null}.
   */
  @Key
  private Boolean userPermission;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String username;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String vatNumber;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String webUrl;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public CompanyRegistration clone() {
    return (CompanyRegistration) super.clone();
  }

  /**
   * Most fields have no typed setter. set("street", value) fills them, because each JSON key
   * equals its field name. Names matching no field are kept as extra keys.
   */
  @Override
  public CompanyRegistration set(String fieldName, Object value) {
    return (CompanyRegistration) super.set(fieldName, value);
  }

  /**
   * @param email email or {@code null} for none
   */
  public CompanyRegistration setEmail(String email) {
    // Returns this for chaining. Null leaves the key out of the JSON.
    this.email = email;
    return this;
  }

  /**
   * @param password password or {@code null} for none
   */
  public CompanyRegistration setPassword(String password) {
    // Stored and serialized exactly as passed. No check or transformation happens here.
    this.password = password;
    return this;
  }

  /**
   * @param roleId roleId or {@code null} for none
   */
  public CompanyRegistration setRoleId(Long roleId) {
    // Sent as a quoted string through @JsonString, e.g. 5L as "5".
    this.roleId = roleId;
    return this;
  }

  /**
   * @param userPermission userPermission or {@code null} for none
   */
  public CompanyRegistration setUserPermission(Boolean userPermission) {
    // Boxed Boolean: null omits the key entirely, which is not the same as sending false.
    this.userPermission = userPermission;
    return this;
  }

}
