/*
 * Builds the Loyalty service's requests on the Google API client library. The Builder fixes the
 * transport, JSON factory, root URL and service path, and build() hands them to the client.
 * updateCards() turns a CardsUpdateRequest into a POST whose reply is parsed into CardsResponse.
 * The request goes through initialize() before it is returned, and it is sent only when the caller
 * executes it.
 */
package app.backend.endpoints.api.loyalty;

import app.loyalty.model.CardsResponse;
import app.loyalty.model.CardsUpdateRequest;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Service definition for Loyalty (v1): cards and places near a position.
 */
public class LoyaltyClient extends AbstractGoogleJsonClient {

    /**
     * The service path and then the method name are appended to this root, so updateCards resolves
     * to the root followed by loyalty/v1/updateCards.
     */
    private static final String DEFAULT_ROOT_URL = "https://api-host.example/_ah/api/";

    private static final String DEFAULT_SERVICE_PATH = "loyalty/v1/";

    LoyaltyClient(Builder builder) {
        super(builder);
    }

    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /** One page of the cards and places nearest to a position (POST updateCards). */
    public UpdateCardsRequest updateCards(CardsUpdateRequest content) throws IOException {
        UpdateCardsRequest result = new UpdateCardsRequest(content);
        // Applies the builder's GoogleClientRequestInitializer, if one was set, to the new request
        // before the caller gets it.
        initialize(result);
        return result;
    }

    public class UpdateCardsRequest extends AbstractGoogleJsonClientRequest<CardsResponse> {
        protected UpdateCardsRequest(CardsUpdateRequest content) {
            // The class is inner, not static, so LoyaltyClient.this supplies the URL parts and the
            // JSON factory used to send the request.
            super(LoyaltyClient.this, "POST", "updateCards", content, CardsResponse.class);
        }
    }

    /**
     * Builder for {@link LoyaltyClient}.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory,
                       HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
            setBatchPath("batch");
        }

        @Override
        public LoyaltyClient build() {
            return new LoyaltyClient(this);
        }

        /** The system property backend.rootUrl, when set, replaces the given root URL. */
        @Override
        public Builder setRootUrl(String rootUrl) {
            // System.getProperty returns the property when it exists and rootUrl otherwise, so a
            // set property overrides any argument, null included; the cast holds because super
            // returns this builder.
            return (Builder) super.setRootUrl(System.getProperty("backend.rootUrl", rootUrl));
        }

        @Override
        public Builder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }
}
