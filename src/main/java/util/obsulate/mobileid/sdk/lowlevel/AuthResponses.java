/*
 * Response objects that cannot be changed after they are built, all filled from one mutable
 * ResponseBuilder. The builder's constructor fixes the four common fields: code, title, total and
 * message. Its chained with... calls optionally add a token, a secondary token, a flag, a payload
 * or items. Each response subclass copies only the builder fields it needs, after BaseResponse has
 * copied the common four, so every response carries them. Any field the builder never set arrives
 * as null or false. Arrays and lists are stored by reference, so later changes to them show
 * through the response.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.ArrayList;
import java.util.List;

public final class AuthResponses {

    public static class BaseResponse {

        public final int code;

        public final String title;

        public final int total;

        public final String message;

        public BaseResponse(ResponseBuilder builder) {
            code = builder.code;
            title = builder.title;
            total = builder.total;
            message = builder.message;
        }
    }

    public static final class TokenResponse extends BaseResponse {

        public final TokenInfo token;

        public final boolean enabled;

        public TokenResponse(ResponseBuilder builder) {
            super(builder);
            token = builder.token;
            // Comes from the builder's flag, which stays false unless withFlag(true) was called.
            enabled = builder.flag;
        }
    }

    public static final class ExtendedResponse extends BaseResponse {

        public final byte[] payload;

        public final TokenInfo token;

        public final boolean enabled;

        public ExtendedResponse(ResponseBuilder builder) {
            super(builder);
            payload = builder.payload;
            token = builder.token;
            enabled = builder.flag;
        }
    }

    public static final class SecondaryTokenResponse extends BaseResponse {

        /**
         * The only non-final field among the responses, so it can be reassigned after
         * construction.
         */
        public TokenInfo secondaryToken;

        public final boolean enabled;

        public SecondaryTokenResponse(ResponseBuilder builder) {
            super(builder);
            secondaryToken = builder.secondary;
            enabled = builder.flag;
        }
    }

    public static final class ItemsResponse extends BaseResponse {

        public final List<String> items;

        public ItemsResponse(ResponseBuilder builder) {
            super(builder);
            items = builder.items;
        }
    }

    public static final class TokenInfo {

        public final SecureBlob signature;

        public final String name;

        public final String identifier;

        public final long timestamp;

        public final boolean valid;

        public TokenInfo(String _name, String _id,
                         long _time, boolean _valid, SecureBlob _sig) {
            signature = _sig;
            name = _name;
            identifier = _id;
            timestamp = _time;
            valid = _valid;
        }
    }

    /**
     * Each with... call stores its argument and returns the same builder, so calls can be chained.
     * A repeated call keeps the last value. One builder can feed several response constructors.
     */
    public static final class ResponseBuilder {

        private final int code;

        private final String title;

        private int total;

        private final String message;

        private TokenInfo token;

        private TokenInfo secondary;

        private boolean flag;

        private byte[] payload;

        private List<String> items;

        public ResponseBuilder(int _code, String _title,
                               int _total, String _message) {
            code = _code;
            title = _title;
            total = _total;
            message = _message;
        }

        public final ResponseBuilder withToken(TokenInfo info) {
            this.token = info;
            return this;
        }

        public final ResponseBuilder withSecondary(TokenInfo info) {
            this.secondary = info;
            return this;
        }

        public final ResponseBuilder withFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public final ResponseBuilder withPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        /**
         * The list is kept by reference and becomes ItemsResponse.items unchanged.
         */
        public final ResponseBuilder withItems(ArrayList items) {
            this.items = items;
            return this;
        }
    }
}
