/*
 * Lets the user file a complaint against a star, identified by the star id passed in the intent.
 * The user picks a complaint type, writes a description of 20 to 100 characters and attaches at
 * least one photo through the picker and upload grid. On submit, UploadPicsTask first uploads the
 * photos if no uploaded URLs are cached, then UploadAccuseTask posts the form to "/user/accuse".
 * mUploadUrlList is shared by both tasks and the grid observer, so a repeat submit after a failed
 * post skips the upload, while any change to the photos forces a fresh upload. The notice text
 * comes from the cached "properties_list" map, either at once or after REQUEST_NOTICE_LIST_SUCCESS
 * arrives.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaberia.xiuchang.PortraitPicker;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.UploadPhotoGridView;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.CacheStore.Protocol;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.HtmlTextHelper;
import com.lorrovio.lib.upload.ImageUploader;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.AppEnvironment;
import com.lorrovio.sdk.util.FileUtils;
import com.lorrovio.sdk.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 投诉
 *
 */
public class AccuseActivity extends BaseSlideClosableActivity implements View.OnClickListener, PortraitPicker.ImageCallback, EventListener {

	/**
	 * Also passed to the PortraitPicker as its tag.
	 */
	private static final String TAG = "AccuseActivity";
	
	/**
	 * Intent extra keys; a missing star id reads as -1 in onCreate.
	 */
	public static final String INTENT_STAR_ID = "star_id";
	public static final String INTENT_STAR_NAME = "star_nick_name";
	
	private static final int ACCUSE_COST = 100;
	/**
	 * Inclusive bounds on the description length in characters, checked both when styling the
	 * button and on submit.
	 */
	private static final int MIN_ACCUSE_TXT_LEN = 20;
	private static final int MAX_ACCUSE_TXT_LEN = 100;
	
	private ArrayAdapter<String> mAccuseTypeAdapter;
	private Spinner mAccuseTypeSpinner;
	private EditText mAccuseDescEdit;
	private Button mAccuseButton;
	private PortraitPicker mTakePhotoAttacher;
	private UploadPhotoGridView mUploadPhotoGridView;
	private DataSetObserver mDataSetObserver;
	private TextView mNoticeTextView;
	
	private long mStarId;
	/**
	 * Server URLs of photos already uploaded for this complaint. An empty list means the photos
	 * must be uploaded before posting.
	 */
	private List<String> mUploadUrlList;
	
	{
		mUploadUrlList = new ArrayList<String>();
	}
	

	/**
	 * Labels come out in enum declaration order, so spinner position i maps back to
	 * AccuseType.values()[i] on submit.
	 */
	private String[] getAccuseTypeArray() {
		Protocol.AccuseType[] accuseArray = Protocol.AccuseType.values();
		final int len = accuseArray.length;
		String[] accuseListStrings = new String[len];
		for (int i = 0;i < len; i++) {
			accuseListStrings[i] = accuseArray[i].getLabel();
		}
		return accuseListStrings;
	}
	
	/**
	 * Only changes the look: the button stays clickable either way, and onClick repeats the same
	 * checks to report which one failed.
	 */
	private void updateAccuseButtonStyle() {
		final int selIndex = mAccuseTypeSpinner.getSelectedItemPosition();
		int accuseTxtLen = mAccuseDescEdit.getText().toString().length();
		if (selIndex >= 0 && mUploadPhotoGridView.getPhotoPaths().size() > 0 
					&& accuseTxtLen >= MIN_ACCUSE_TXT_LEN && accuseTxtLen <= MAX_ACCUSE_TXT_LEN) {
			mAccuseButton.setBackgroundResource(R.drawable.xml_purple_btn);
			mAccuseButton.setPadding(0, 0, 0, 0);
		} else {
			mAccuseButton.setBackgroundResource(R.color.btn_cannot_click);
			mAccuseButton.setPadding(0, 0, 0, 0);
		}

	}

	private void updateNoticeText() {
		// Unchecked cast; it relies on the cache holding this key as a String-to-String HashMap.
		HashMap<String, String> properties = (HashMap<String, String>) CacheManager.getAppCache().get("properties_list");
		String tip = properties.get("report_tip");
		HtmlTextHelper.setHtmlText((TextView) findViewById(R.id.txt_accuse_notice), tip);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The picker gets the camera or gallery result here; the image itself reaches onSuccess
		// when onResume calls deliverResult.
		mTakePhotoAttacher.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accuse: {
			String descTxt = mAccuseDescEdit.getText().toString();
			int accuseTxtLen = descTxt.length();
			final int selIndex = mAccuseTypeSpinner.getSelectedItemPosition();
			// Checks run in a fixed order (type, then photo, then length), and only the first
			// failure is reported.
			if (selIndex < 0) {
				ToastUtils.showToastRes(R.string.no_accuse_type_hint, 0);
				return;
			}
			if (mUploadPhotoGridView.getPhotoPaths().size() <= 0) {
				ToastUtils.showToastRes(R.string.not_add_accuse_photo, 0);
				return;
			}
			
			if (accuseTxtLen < MIN_ACCUSE_TXT_LEN || accuseTxtLen > MAX_ACCUSE_TXT_LEN) {
				String errHint = getString(R.string.accuse_desc_len_not_valid, MIN_ACCUSE_TXT_LEN, MAX_ACCUSE_TXT_LEN);
				ToastUtils.showToastText(errHint, 0);
				return;
			}
			String accessToken = UserSession.getAccessToken();
			// With an empty access token the click does nothing, and no message is shown.
			if (!StringUtils.isEmpty(accessToken)) {
				ToastUtils.showLoadingRes(this, R.string.posting_data);
				// If earlier uploads succeeded and the photos have not changed since, post
				// straight away with the cached URLs.
				if (mUploadUrlList.size() <= 0) {
					new UploadPicsTask(accessToken, Protocol.AccuseType.values()[selIndex], descTxt).execute(mUploadPhotoGridView.getPhotoPaths());
				} else {
					new UploadAccuseTask(accessToken, mStarId, Protocol.AccuseType.values()[selIndex], descTxt, mUploadUrlList).execute();
				}
			}
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_accuse);

		mStarId = getIntent().getLongExtra(INTENT_STAR_ID, -1);
		mActionBar.setTitle(getString(R.string.accuse_star_title, getIntent().getStringExtra(INTENT_STAR_NAME)));

		mAccuseTypeSpinner = (Spinner) findViewById(R.id.spinner_accuse_type);
		String[] accuseTypeListString = getAccuseTypeArray();
		
		mAccuseTypeAdapter = new ArrayAdapter<String>(this, R.layout.handset_card_spinner_item, accuseTypeListString);
		mAccuseTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAccuseTypeSpinner.setAdapter(mAccuseTypeAdapter);
		mAccuseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateAccuseButtonStyle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				updateAccuseButtonStyle();
			}
		});

		mAccuseDescEdit = (EditText) findViewById(R.id.et_accuse_desc);
		mAccuseDescEdit.setHint(getString(R.string.accuse_desc_hint, MIN_ACCUSE_TXT_LEN, MAX_ACCUSE_TXT_LEN));
		// Shows the accuse_desc_too_len message when typing goes past MAX_ACCUSE_TXT_LEN.
		KeyboardUtil.addMaxLengthWatcher(mAccuseDescEdit, getString(R.string.accuse_desc_too_len, MAX_ACCUSE_TXT_LEN));
		mAccuseDescEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAccuseButtonStyle();
			}
		});

		mAccuseButton = (Button) findViewById(R.id.btn_accuse);
		mAccuseButton.setOnClickListener(this);


		mTakePhotoAttacher = new PortraitPicker(this, this, TAG);
		mUploadPhotoGridView = (UploadPhotoGridView) findViewById(R.id.accuse_upload_grid_view);
		mUploadPhotoGridView.setAddPhotoListener(mTakePhotoAttacher);
		
		// Any change to the photo grid makes the cached URLs stale, so they are replaced with an
		// empty list and the next submit uploads again.
		mDataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				mUploadUrlList = new ArrayList<String>();
				updateAccuseButtonStyle();
			}
		};
		
		// Registered here and removed in onDestroy, together with the event listener registered
		// below.
		mUploadPhotoGridView.getAdapter().registerDataSetObserver(mDataSetObserver);
		
		
		if (CacheManager.getAppCache().contains("properties_list")) {
			updateNoticeText();
		} else {
			// When the properties are not cached, they are requested, and the notice is filled in
			// later by onDataChanged.
			UserSession2.requestProperties();
		}
		EventBus.getInstance().register(EventType.REQUEST_NOTICE_LIST_SUCCESS, this);
	}

	@Override
	public void onDataChanged(EventType type, Object arg) {
		if (type.equals(EventType.REQUEST_NOTICE_LIST_SUCCESS)) {
			updateNoticeText();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUploadPhotoGridView.getAdapter().unregisterDataSetObserver(mDataSetObserver);
		EventBus.getInstance().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTakePhotoAttacher.deliverResult();
	}

	@Override
	public void onSuccess(InputStream iStream) {
		// The photo is stored together with the star id, and the button style is then refreshed
		// for the new photo count.
		mUploadPhotoGridView.addPhotoFromStream(iStream, mStarId);
		updateAccuseButtonStyle();
	}

	private final class UploadAccuseTask extends AsyncTask<Void, Void, BaseResult> {
		
		private String accessToken;
		private long starId;
		private Protocol.AccuseType accuseType;
		private String desc;
		private List<String> picUrls;
		
		private UploadAccuseTask(String token, long starId,
				Protocol.AccuseType type, String desc, List<String> urls) {
			this.accessToken = token;
			this.starId = starId;
			this.accuseType = type;
			this.desc = desc;
			this.picUrls = urls;
		}
		
		
		/**
		 * Builds a URL-encoded form with one "pics[]" pair per uploaded URL, plus "qd" taken from
		 * the shared request param "f". It always returns a result: a non-200 status or any
		 * exception leaves result null, and the finally block replaces it with a default
		 * BaseResult.
		 */
		private BaseResult postAccuse() {
			BaseResult result = null;
			
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(ApiConfig.getBaseUrl());
			urlBuilder.append("/user/accuse");
			
			String url = urlBuilder.toString();
			HttpPost request = new HttpPost(url);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", accessToken));
			params.add(new BasicNameValuePair("id1", starId + ""));
			params.add(new BasicNameValuePair("type", String.valueOf(accuseType.getCode())));
			params.add(new BasicNameValuePair("desc", desc));
			params.add(new BasicNameValuePair("qd", AppEnvironment.RequestParams.getParams().get("f").toString()));
			for (String path : picUrls) {
				params.add(new BasicNameValuePair("pics[]", path));
			}
			DefaultHttpClient client = new DefaultHttpClient();
			
			try {
				
				request.setEntity(new UrlEncodedFormEntity(params, "utf8"));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultStr = EntityUtils.toString(response.getEntity());
					result = new Gson().fromJson(resultStr, BaseResult.class);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path so the client's connections are always released.
				client.getConnectionManager().shutdown();
				if (result == null) {
					result = new BaseResult();
				}
			}
			
			return result;
		}
		
		@Override
		protected BaseResult doInBackground(Void... params) {
			return postAccuse();
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			
			ToastUtils.dismissLoadingDialog();
			// On success the cached URLs are cleared, the local photo files are deleted and the
			// screen closes.
			if (result.isSuccess()) {
				ToastUtils.showToastRes(R.string.request_accuse_success, 0);
				
				mUploadUrlList.clear();
				List<String> photoList = mUploadPhotoGridView.getPhotoPaths();
				for (String path : photoList) {
					FileUtils.deletePath(path);
				}
				finish();
				
			} else if (result.getCode() == 30412) {
				ToastUtils.showToastRes(R.string.money_not_enough, 0);
			} else
				ToastUtils.showToastRes(R.string.request_accuse_failed, 0);
		}
		
	}
	
	/**
	 * Uploads the local photo paths one after another in the background and passes the resulting
	 * URLs to UploadAccuseTask.
	 */
	private final class UploadPicsTask extends AsyncTask<List<String>, Void, List<String>> {

		private String accessToken;
		private Protocol.AccuseType accuseType;
		private String desc;

		private UploadPicsTask(String token, Protocol.AccuseType type, String desc) {
			this.accessToken = token;
			this.accuseType = type;
			this.desc = desc;
		}

		@Override
		protected List<String> doInBackground(List<String>... params) {
			List<String> urlList = new ArrayList<String>();
			List<String> list = params[0];
			final int len = list.size();
			// Failed uploads (a null URL) are dropped silently. For example, 3 photos with one
			// failure give 2 URLs, and the complaint is posted with those 2.
			for (int i = 0; i < len; i++) {
				String path = list.get(i);
				String url = ImageUploader.upload(accessToken, path);
				if (url != null) {
					urlList.add(url);
				}
			}
			return urlList;
		}

		@Override
		protected void onPostExecute(List<String> urls) {
			// Posting is aborted only when every upload failed; in that case the loading dialog is
			// closed here, since no UploadAccuseTask will close it.
			if (urls.size() > 0) {
				// Cached so that a failed post can be repeated without uploading again.
				mUploadUrlList = urls;
				new UploadAccuseTask(accessToken, mStarId, accuseType, desc, urls).execute();
			} else {
				ToastUtils.dismissLoadingDialog();
				ToastUtils.showToastRes(R.string.retry_upload_pic, 0);
			}
		}
	}

}
