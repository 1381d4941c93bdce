/*
 * Sends HTTP GET and POST requests through one lazily built, shared Apache HttpClient and wraps
 * each response in an HttpResult holding status, headers and an unread content stream. Every
 * public send method ends in post or executeGet, which add the default and caller headers, execute
 * on the client from getClient, build the result with parseResponse, then close pooled connections
 * idle for over five seconds. Any exception along the way is printed and reported as a null result
 * instead of being thrown.
 */
package com.lorrovio.sdk.http;

import com.lorrovio.sdk.io.ExposedByteArrayOutputStream;
import com.lorrovio.sdk.util.JsonUtils;
import com.lorrovio.sdk.util.Logger;
import com.lorrovio.sdk.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpHelper {

    /**
     * Uses available() at call time as the declared body length, and closes the stream in every
     * case, success or failure.
     */
    public static HttpResult postStream(String url, InputStream postStream) {
        try {
            return post(url, null, new InputStreamEntity(postStream, postStream.available()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                postStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bodies over 500 bytes after UTF-8 encoding are gzipped and get a Content-Encoding gzip
     * header, with a map created when the caller passed null. For example, a 600-byte body is sent
     * compressed and a 500-byte one as is.
     */
    public static HttpResult postString(String url, HashMap<String, Object> headers,
                                        String postString) {

        try {
            Logger.log("[url:sdk_content]", postString);
            HttpEntity postEntity = new StringEntity(postString, "UTF-8");
            if (postEntity.getContentLength() > 500) {
                // The capacity is only a starting size, so the backing array can end up longer
                // than the compressed data.
                ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream(
                        postString.length());
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
                gzipOutputStream.write(postString.getBytes(), 0, postString.getBytes().length);
                // Closing writes the gzip trailer, so it must come before the buffer is read.
                gzipOutputStream.close();
                // getBuffer hands over the backing array uncopied, and passing baos.size() as the
                // length keeps unused bytes past the data out of the body.
                postEntity = new InputStreamEntity(new ByteArrayInputStream(baos.getBuffer()),
                        baos.size());
                if (headers == null) {
                    headers = new HashMap<String, Object>();
                }
                // A map passed in by the caller is changed in place and keeps this header
                // afterwards.
                headers.put("Content-Encoding", "gzip");
            }
            return post(url, headers, postEntity);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Get
    public static HttpResult getWithParams(String url, HashMap<String, Object> headers, HashMap<String, Object> params){
        // The params are appended to the url by UrlUtil.buildUrl before the GET is built.
        url = UrlUtil.buildUrl(url, params);
        Logger.log("[url:sdk]",url);
        HttpGet mHttpGet = new HttpGet(url);
        return executeGet(mHttpGet, headers);
    }

    // Post
    public static HttpResult post(String url, HashMap<String, Object> headers, HttpEntity entity) {
        Logger.log("[url:sdk]",url);
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            addHeaders(httpPost, headers);

            // getClient returns the same client on every call, so all requests share one
            // connection pool.
            HttpResponse httpResponse = getClient().execute(httpPost);
            HttpResult httpResult = parseResponse(httpResponse, httpPost);
            closeIdleConnections();
            return httpResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body is not read here. Its stream is wrapped in a GZIPInputStream when Content-Encoding
     * is gzip or deflate, ignoring case. Content length is the entity length cast to int, so it
     * stays negative when the server sent none and counts encoded bytes for a compressed body.
     */
    private static HttpResult parseResponse(final HttpResponse httpResponse,
                                            final HttpRequestBase reqest) throws Exception {

            HttpEntity entity = null;
            Header[] headers = httpResponse.getAllHeaders();

            entity = httpResponse.getEntity();


            final Header contentEncodingHeader = entity.getContentEncoding();

            String contentEncoding = null;
            if (contentEncodingHeader != null) {
                contentEncoding = contentEncodingHeader.getValue();
            }
            InputStream input = null;

            if ("gzip".equalsIgnoreCase(contentEncoding)
                    || "deflate".equalsIgnoreCase(contentEncoding)) {
                InputStream gzipInputStream = entity.getContent();
                input = new GZIPInputStream(gzipInputStream);
            } else {
                input = entity.getContent();
            }

            HttpResult httpResult = new HttpResult(httpResponse.getStatusLine().getStatusCode(),
                    headers, input, (int) entity.getContentLength(), reqest);

            // This is an exact, case-sensitive match on the first Accept-Ranges header, so "Bytes"
            // gives false.
            httpResult.acceptsRanges = "bytes".equals(httpResult.getHeader("Accept-Ranges"));
            final Header contentTypeHeader = entity.getContentType();
            httpResult.contentType = (contentTypeHeader != null) ? contentTypeHeader.getValue()
                    : null;
            httpResult.contentEncoding = contentEncoding;
            httpResult.chunked = entity.isChunked();

            int code = httpResult.getStatusCode2();
            if (code < 200 || code >= 400) {
                String uri = reqest.getURI().toString();
                int index = uri.indexOf('?');
                if (index > 0) {
                    uri = uri.substring(0, index);
                }
            }
            return httpResult;
    }

    /**
     * The caller builds the GET, and this method adds headers, executes it and parses the
     * response.
     */
    public static HttpResult executeGet(HttpGet httpGet, HashMap<String, Object> headers) {
        try {
            addHeaders(httpGet, headers);

            HttpResponse httpResponse = getClient().execute(httpGet);
            HttpResult httpResult = parseResponse(httpResponse, httpGet);
            closeIdleConnections();

            return httpResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * closeIdleConnections uses this directly, which works because post and executeGet always call
     * getClient first.
     */
    private static ThreadSafeClientConnManager connManager;
    private static HttpClient client = null;

    /**
     * Synchronized so that two threads making their first call cannot build two clients. The pool
     * allows 800 connections in total and 400 per route, and http on port 80 and https on port 443
     * are registered.
     */
    private synchronized static HttpClient getClient() {

        if (client == null) {
            HttpParams params = new BasicHttpParams();

            ConnManagerParams.setMaxTotalConnections(params, 800);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(400));

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

            // 60 * 1000 ms is 60 seconds to wait for a free pooled connection, and the next two
            // lines use the same limit for connecting and for each socket read.
            ConnManagerParams.setTimeout(params, 60 * 1000);

            HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
            HttpConnectionParams.setSoTimeout(params, 60 * 1000);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // An existing manager is reused, so the pool is never replaced.
            if (connManager == null)
                connManager = new ThreadSafeClientConnManager(params, schemeRegistry);

            client = new DefaultHttpClient(connManager, params);
        }
        return client;

    }

    /**
     * Accept-Encoding gzip always comes first. Each map value is turned to text by String.valueOf,
     * so null is sent as "null". Headers are added, not set, so a caller's Accept-Encoding appears
     * next to the default one.
     */
    private static void addHeaders(HttpRequestBase httpRequestBase, HashMap<String, Object> headers) {
        httpRequestBase.addHeader(new BasicHeader("Accept-Encoding", "gzip"));
        if (headers != null) {
            Iterator<String> keysItea = headers.keySet().iterator();
            while (keysItea.hasNext()) {
                String key = keysItea.next();
                httpRequestBase.addHeader(new BasicHeader(key, String.valueOf(headers.get(key))));
            }
        }
    }

    /**
     * Sends a UTF-8 url-encoded form. Null values are left out, and arrays or collections go
     * through JsonUtils.toJsonArray and then travel as one field holding that result's text. A
     * null or empty map sends an empty form.
     */
    public static HttpResult postForm(String url, HashMap<String, Object> headers,
                                      HashMap<String, Object> paras) {
        try {
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            if (paras != null && paras.size() > 0) {
                Iterator<String> keyItea = paras.keySet().iterator();
                while (keyItea.hasNext()) {
                    String key = keyItea.next();
                    Object value = paras.get(key);
                    if (value != null) {
                        if (value.getClass().isArray() || value instanceof Collection<?>) {
                            value = JsonUtils.toJsonArray(value);
                        }
                        String valueStr = value.toString();
                        formParams.add(new BasicNameValuePair(key, valueStr));
                    }

                }
            }

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
            return post(url, headers, entity);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 5 * 1000 ms, which is five seconds of idleness, and this runs after each request.
     */
    private static void closeIdleConnections() {
        connManager.closeIdleConnections(5 * 1000, TimeUnit.MILLISECONDS);

    }

    public enum RequestMode {
        REQUEST_MODE_GET, REQUEST_MODE_POST
    }

    /**
     * Filled by parseResponse. Content is the live body stream, possibly gunzipping, and request
     * is kept so that abort can cancel the exchange.
     */
    public static final class HttpResult {

        private int statusCode;

        private Header[] headers;

        private InputStream content;

        private HttpRequestBase request;

        private int contentLength;

        private boolean acceptsRanges;
        private String contentType;
        private String contentEncoding;
        private boolean chunked;

        // ~ Constructors
        // ---------------------------------------------------------------------------------------

        public HttpResult(int statusCode, Header[] headers, InputStream content, int contentLength,
                          HttpRequestBase request) {
            this.statusCode = statusCode;
            this.headers = headers;
            this.content = content;
            this.contentLength = contentLength;
            this.request = request;

        }

        public final int getStatusCode2() {
            return statusCode;
        }

        /**
         * Returns the first exact, case-sensitive name match, or null when nothing matches or
         * there are no headers.
         */
        public final String getHeader(String name) {
            if (this.headers != null && this.headers.length > 0) {
                for (Header header : this.headers) {
                    if (header.getName().equals(name))
                        return header.getValue();
                }
            }
            return null;
        }

        public final Header[] getHeaders() {
            return headers;
        }

        public final InputStream getContent() {
            return content;
        }

        public final int getContentLength() {
            return contentLength;
        }

        /**
         * Does nothing once content is null, so a second call is harmless.
         */
        public final void abort() {
            if (content != null) {
                try {
                    this.request.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    content = null;
                    request = null;
                }
            }
        }
   }
}
