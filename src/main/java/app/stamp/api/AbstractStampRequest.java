package app.stamp.api;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Common Abstract StampRequest
 */
public abstract class AbstractStampRequest<T> extends AbstractGoogleJsonClientRequest<T> {


    /**
     * content is the JSON body and is null for requests sent without one; responseClass is what
     * the reply is parsed into.
     */
    public AbstractStampRequest(StampRegistrationClient client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    /** Data format for the response. */
    @Key
    private String alt;

    /**
     * Selector specifying which fields to include in a partial response.
     */
    @Key
    private String fields;

    /** API key. */
    @Key
    private String key;

    /** OAuth 2.0 token for the current user. */
    @Key("oauth_token")
    private String oauthToken;

    /** Returns response with indentations and line breaks. */
    @Key
    private Boolean prettyPrint;

    /** Available to use for quota purposes. */
    @Key
    private String quotaUser;

    /** IP address of the site where the request originates. */
    @Key
    private String userIp;




    /**
     * The cast holds because the constructor only accepts a StampRegistrationClient.
     */
    @Override
    public final StampRegistrationClient getAbstractGoogleClient() {
        return (StampRegistrationClient) super.getAbstractGoogleClient();
    }



    @Override
    public AbstractStampRequest<T> set(String parameterName, Object value) {
        return (AbstractStampRequest<T>) super.set(parameterName, value);
    }

    @Override
    public AbstractStampRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        return (AbstractStampRequest<T>) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public AbstractStampRequest<T> setRequestHeaders(HttpHeaders headers) {
        return (AbstractStampRequest<T>) super.setRequestHeaders(headers);
    }


}
