package com.lorrovio.sdk.request;

import android.os.Handler;
import android.os.Looper;

import com.lorrovio.sdk.http.HttpHelper;
import com.lorrovio.sdk.thread.ThreadPool;
import com.lorrovio.sdk.util.JsonUtils;
import com.lorrovio.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds and runs a GET request. The URL is base + path + "/segment"... + "?key=value&...";
 * segments and values are URL-encoded. The reply is parsed into the result class on a background
 * thread and handed to the listener on the main thread.
 */
public class RequestBuilder<T extends BaseResult> implements Request<T> {

    private static final ThreadPool sThreadPool = new ThreadPool("request");
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Class<? extends T> mResultClass;
    private final String mBaseUrl;
    private final String mPath;
    private final List<Object> mSegments = new ArrayList<Object>();
    private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();

    public RequestBuilder(Class<? extends T> resultClass, String baseUrl, String path) {
        if (resultClass == null) {
            throw new IllegalArgumentException("resultClass must not be null!");
        }
        mResultClass = resultClass;
        mBaseUrl = baseUrl != null ? baseUrl : "";
        mPath = path != null ? path : "";
    }

    /**
     * Appends a path segment (a token, an id...). A null segment is sent as "null".
     */
    public RequestBuilder<T> add(Object pathSegment) {
        mSegments.add(pathSegment);
        return this;
    }

    /**
     * Adds a parameter: a query parameter here, a form field for {@link PostRequestBuilder}.
     * Null values are left out when the request is sent.
     */
    public RequestBuilder<T> add(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * Adds every entry of params, e.g. the common request parameters.
     */
    public RequestBuilder<T> add(HashMap<String, Object> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    /**
     * True when the parameters are posted as a form instead of sent in the query.
     */
    protected boolean isPost() {
        return false;
    }

    /**
     * The URL without the parameters: base and path joined by one "/", then the segments. A query
     * already written in the path stays at the end.
     */
    private String buildUrl() {
        String path = mPath;
        String query = "";
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            query = path.substring(queryIndex);
            path = path.substring(0, queryIndex);
        }

        StringBuilder url = new StringBuilder(mBaseUrl);
        if (mBaseUrl.length() > 0 && path.length() > 0) {
            boolean baseSlash = mBaseUrl.endsWith("/");
            boolean pathSlash = path.startsWith("/");
            if (baseSlash && pathSlash) {
                path = path.substring(1);
            } else if (!baseSlash && !pathSlash) {
                url.append('/');
            }
        }
        url.append(path);

        for (int i = 0; i < mSegments.size(); i++) {
            if (i > 0 || url.length() == 0 || url.charAt(url.length() - 1) != '/') {
                url.append('/');
            }
            url.append(encodeSegment(mSegments.get(i)));
        }
        return url.append(query).toString();
    }

    @Override
    public void execute(final ResultListener<? super T> listener) {
        final String url = buildUrl();
        final HashMap<String, Object> params = new LinkedHashMap<String, Object>(mParams);
        sThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                final T result = perform(url, params);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, result);
                    }
                });
            }
        });
    }

    /**
     * Runs on a pool thread. Never returns null: without a parsable reply the result is a new
     * instance of the result class marked as unable to connect.
     */
    private T perform(String url, HashMap<String, Object> params) {
        T result = null;
        try {
            HttpHelper.HttpResult httpResult = isPost()
                    ? HttpHelper.postForm(url, null, params)
                    : HttpHelper.getWithParams(url, null, params);
            if (httpResult != null) {
                if (httpResult.getStatusCode2() == 200) {
                    String body = StringUtils.readString(httpResult.getContent());
                    if (body != null) {
                        result = JsonUtils.fromJson(body, mResultClass);
                    }
                } else {
                    httpResult.abort();
                }
            }
        } catch (RuntimeException e) {
            // Gson may also throw JsonIOException or IllegalStateException on a malformed body,
            // and HttpGet throws IllegalArgumentException on a malformed URL.
            e.printStackTrace();
            result = null;
        }
        if (result == null) {
            result = createUnreachableResult();
        }
        return result;
    }

    private T createUnreachableResult() {
        T result = null;
        try {
            Constructor<? extends T> constructor = mResultClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
        } catch (Exception e) {
            // No usable no-arg constructor: let Gson allocate an empty instance.
            result = JsonUtils.fromJson("{}", mResultClass);
        }
        result.setCode(BaseResult.CODE_UNABLE_CONNECT_SERVER);
        return result;
    }

    private static <R extends BaseResult> void deliver(ResultListener<? super R> listener, R result) {
        if (listener == null) {
            return;
        }
        if (result.isSuccess()) {
            listener.handleSuccess(result);
        } else {
            listener.handleFailure(result);
        }
    }

    private static String encodeSegment(Object segment) {
        try {
            return URLEncoder.encode(String.valueOf(segment), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(segment);
        }
    }
}
