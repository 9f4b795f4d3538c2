package advertising.api;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Advertising request.
 */
public abstract class AdvertisingRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public AdvertisingRequest(AdvertisingClient client, String method, String uriTemplate, Object content,
                            Class<T> responseClass) {
    // content is null for requests without a body. responseClass is the type the JSON reply is
    // parsed into.
    super(client, method, uriTemplate, content, responseClass);
  }

  @Override
  public final AdvertisingClient getAbstractGoogleClient() {
    // The cast cannot fail, because the only constructor accepts just an AdvertisingClient.
    return (AdvertisingClient) super.getAbstractGoogleClient();
  }

  @Override
  public AdvertisingRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (AdvertisingRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public AdvertisingRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (AdvertisingRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public AdvertisingRequest<T> set(String parameterName, Object value) {
    return (AdvertisingRequest<T>) super.set(parameterName, value);
  }

  /** Data format for the response. */
  @Key
  private String alt;

  /**
   * Selector specifying which fields to include in a partial response.
   */
  @Key
  private String fields;

  /**
   * API key.
   */
  @Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @Key
  private Boolean prettyPrint;

  /**
   * Available to use for quota purposes for server-side applications.
   */
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @Key
  private String userIp;

}
