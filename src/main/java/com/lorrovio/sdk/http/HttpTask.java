/*
 * Runs one GET or form POST off the main thread and hands the result to a callback on the main
 * thread. doInBackground returns the body text only for status 200, and onPostExecute calls
 * onSuccess for a non-null result and onFailure otherwise.
 */
package com.lorrovio.sdk.http;

import android.os.AsyncTask;

import com.lorrovio.sdk.util.StringUtils;

import java.util.HashMap;

/**
 *
 *使用方法：
 *
 *    AsyncTask<Object, Object, Object> asyncTask = new HttpTask(url, postMap, new HttpTask.ResultCallback() {
 *         @Override
 *         public void onSuccess(String body) {
 *             Toast.makeText(context,body,Toast.LENGTH_LONG).show();
 *         }
 *
 *         @Override
 *         public void onFailure() {
 *
 *         }
 *     }, HttpHelper.RequestMode.REQUEST_MODE_GET);
 *     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
 *         asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 *     } else {
 *         asyncTask.execute();
 *     }
 * */

public final class HttpTask extends AsyncTask<Object,Object,Object>{
    private Object tag;
    private String url;
    private HttpHelper.RequestMode mode;
    private HashMap<String, Object> params;
    private HashMap<String, Object> formParams;
    private ResultCallback callback;


    /**
     * A null url throws. formParams become the query string for GET and the form body for POST. No
     * custom headers are ever sent, because params stays null.
     */
    public HttpTask(String url,HashMap<String, Object> formParams,ResultCallback callback,HttpHelper.RequestMode mode) {
        if (url == null) {
            throw new IllegalArgumentException("Url must not be null!!");
        }

        this.tag = null;
        this.url = url;
        this.params = null;
        this.formParams = formParams;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        HttpHelper.HttpResult httpResult = null;
        if (this.mode == HttpHelper.RequestMode.REQUEST_MODE_GET){
            httpResult = HttpHelper.getWithParams(url, this.params,this.formParams);
        }else{
            httpResult = HttpHelper.postForm(url, this.params,this.formParams);
        }

        // A null result, or any status other than exactly 200 (other 2xx codes included), ends in
        // onFailure, and the non-200 case aborts the request first.
        if (httpResult != null) {
            if(httpResult.getStatusCode2() == 200){
                return StringUtils.readString(httpResult.getContent());
            } else {
                httpResult.abort();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // With a null callback the result is dropped.
        if (callback != null) {
            if(result!=null){
                callback.onSuccess((String)result);
            }else{
                callback.onFailure();
            }

        }

    }



    public interface ResultCallback {

        void onSuccess(String result);
        void onFailure();

    }


}
