/*
 * Runs Vitamio.initialize on a background thread and reports progress through Callback. onStart
 * comes from onPreExecute, then onSuccess or onError depending on the returned flag. AsyncTask
 * calls onPreExecute and onPostExecute on the UI thread, so all three callbacks arrive there.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.AsyncTask;

/**
 * InitializeAsyncTask，初始化 Vitamio，返回初始化结果
 * 使用方法：
 *  new InitializeAsyncTask(Context context, Callback callback).execute()
 */
public class InitializeAsyncTask extends AsyncTask<Object, Object, Boolean> {
	private Context mContext;
	private Callback mCallback;

	public InitializeAsyncTask(Context context, Callback callback) {
		if (context == null || callback == null) 
			throw new IllegalArgumentException("Context and callback must not be null!!");
		
		mContext = context;
		mCallback = callback;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// The context is kept in a field until the task is done, so it stays referenced while the
		// work runs.
		return Vitamio.initialize(mContext);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// true leads to onSuccess; false leads to onError.
		if (result) {
			mCallback.onSuccess();
		} else {
			mCallback.onError();
		}
	}

	@Override
	protected void onPreExecute() {
		mCallback.onStart();
	}

	/** 回调方法 */
	public interface Callback {
		public void onStart();
		public void onError();
		public void onSuccess();
	}

}
