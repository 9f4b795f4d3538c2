package stamp.configuration.api;

import com.google.api.client.http.HttpHeaders;

/**
 * StampConfiguration request.
 */
public abstract class StampConfigurationRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public StampConfigurationRequest(StampConfigurationClient client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // content is null for activateUserSms and resetPassword, which carry their data in the query
    // or path.
    super(client, method, uriTemplate, content, responseClass);
  }

  @Override
  public final StampConfigurationClient getAbstractGoogleClient() {
    // The cast cannot fail, because the only constructor accepts just a StampConfigurationClient.
    return (StampConfigurationClient) super.getAbstractGoogleClient();
  }

  @Override
  public StampConfigurationRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // Passing true sends request bodies uncompressed instead of gzip-encoded.
    return (StampConfigurationRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public StampConfigurationRequest<T> setRequestHeaders(HttpHeaders headers) {
    // Replaces the whole header object of this request rather than adding to it.
    return (StampConfigurationRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public StampConfigurationRequest<T> set(String parameterName, Object value) {
    // Keeps chained calls typed. A name that matches no @Key field is sent as an extra query
    // parameter, and the common fields below go out only when set.
    return (StampConfigurationRequest<T>) super.set(parameterName, value);
  }

  /** Data format for the response. */
  @com.google.api.client.util.Key
  private java.lang.String alt;

  /**
   * Selector specifying which fields to include in a partial response.
   */
  @com.google.api.client.util.Key
  private java.lang.String fields;

  /**
   * API key.
   */
  @com.google.api.client.util.Key
  private java.lang.String key;

  /** OAuth 2.0 token for the current user. */
  @com.google.api.client.util.Key("oauth_token")
  private java.lang.String oauthToken;

  /** Returns response with indentations and line breaks. */
  @com.google.api.client.util.Key
  private java.lang.Boolean prettyPrint;

  /**
   * Available to use for quota purposes for server-side applications.
   */
  @com.google.api.client.util.Key
  private java.lang.String quotaUser;

  /** IP address of the site where the request originates. */
  @com.google.api.client.util.Key
  private java.lang.String userIp;

}
