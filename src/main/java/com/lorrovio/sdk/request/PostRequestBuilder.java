package com.lorrovio.sdk.request;

/**
 * A {@link RequestBuilder} that posts its parameters as a URL-encoded form. Path segments still
 * go into the URL.
 */
public class PostRequestBuilder<T extends BaseResult> extends RequestBuilder<T> {

    /**
     * Posts to a full URL.
     */
    public PostRequestBuilder(Class<? extends T> resultClass, String url) {
        super(resultClass, url, "");
    }

    public PostRequestBuilder(Class<? extends T> resultClass, String baseUrl, String path) {
        super(resultClass, baseUrl, path);
    }

    @Override
    protected boolean isPost() {
        return true;
    }
}
