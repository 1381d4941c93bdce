/*
 * Shows a star's photos in a swipeable pager. It builds one ImageView per photo in the reported
 * total count, even for photos whose data has not been loaded yet. Each page selection goes
 * through tryLoadBitmap: a loaded position is drawn from the bitmap cache or fetched, and a
 * position past the loaded list triggers a request for the next page of 30, which is merged into
 * mStarPhotoListResult before the page is drawn. Labels follow mCurrentPage, tapping a photo
 * toggles the top and bottom bars, and the save button writes the current photo on a background
 * task.
 */
package com.quaberia.xiuchang.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.praise.PraiseHelper;
import com.quaberia.xiuchang.widget.zoomview.HackyViewPager;
import com.quaberia.xiuchang.widget.zoomview.PhotoZoomAttacher;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.StarApi;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.StarPhotoListResult;
import com.lorrovio.lib.ui.BaseActivity;
import com.lorrovio.lib.widget.anim.AnimationHelper;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.DateFormatter;
import com.lorrovio.sdk.util.FileUtils;
import com.lorrovio.sdk.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StarGalleryActivity extends BaseActivity {
	public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";
	public static final String INTENT_PAGE_INDEX = "page_index";
	private static final String JPG = "jpg";
	private static final String PNG = "png";
	private static final int CACHE_WINDOW = 5;
	private StarPhotoListResult mStarPhotoListResult;
	private HackyViewPager mViewPager;
	/**
	 * Stays -1 unless a logged-in user's id is read in onCreate; it keys the local praise marks,
	 * so every guest shares the -1 key.
	 */
	private long mUserId = -1;
	/**
	 * Read from the star_id extra, 0 when absent, and sent with every follow-up page request.
	 */
	private long mStarId;
	private TextView mPhotoDescribeTextView;
	private TextView mPhotoTakeTimeTextView;
	private TextView mPraiseTextView;
	private TextView mPhotoIndexTextView;
	/**
	 * Filled once in initViewPager to the total count, so its indexes can run past the loaded data
	 * list; the adapter hands out these same views instead of creating new ones.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private View mNavigatorLayout;
	private View mProgressBar;
	private View mBottomLayout;
	private boolean mIsFullScreen = false;
	/**
	 * Index whose labels are shown; set from the intent and on each page selection.
	 */
	private int mCurrentPage = 0;
	/**
	 * Guards requestMoreStarPhoto so only one page request runs at a time; it is cleared on both
	 * success and failure.
	 */
	private boolean mIsRequestingMore = false;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_gallery_top_left_btn:
				finish();
				break;
			case R.id.id_gallery_save:
				if (AccountUtils.isLoggedIn()) {
					String picUrl = mStarPhotoListResult.getDataList().get(mCurrentPage).getPicUrl();
					// The name runs from the last slash to the end and includes the slash itself,
					// so a url ending in /b.jpg gives /b.jpg.
					String photoName = picUrl.substring(picUrl.lastIndexOf("/"), picUrl.length());
					// When no name is left, one is built from the current time and the url's
					// extension, with jpg used if there is no extension.
					if (StringUtils.isEmpty(photoName)) {
						String extension = FileUtils.getFileExtension(picUrl);
						if (StringUtils.isEmpty(extension)) {
							extension = JPG;
						}
						photoName = new StringBuilder().append(DateFormatter.formatNow("")).append(".").append(extension).toString();
					}
					String path = new StringBuilder().append(ApiConfig.getPhotoDir()).append(File.separator).append(photoName).toString();
					// An existing file at the target path is reported instead of being written
					// again.
					if (FileUtils.fileExists(path)) {
						ToastUtils.showToastRes(R.string.photo_already_saved, Toast.LENGTH_SHORT);
					} else {
						// The task gets the url, used as the cache key, and the destination path,
						// whose extension picks the compression format.
						new SavePhotoTask().execute(new String[] { picUrl, path });
					}
				} else {
					ToastUtils.showToastRes(R.string.login_please, Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	};
	/**
	 * Reports the total count rather than the loaded size, so pages exist for photos not yet
	 * fetched; items only attach and detach the prebuilt views, and images are set elsewhere.
	 */
	private PagerAdapter mViewPagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mStarPhotoListResult == null ? 0 : mStarPhotoListResult.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView photoView = mImageViews.get(position);
			container.addView(photoView);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AccountUtils.isLoggedIn()) {
			mUserId = UserSession.getUserInfo().getData().getId();
		}
		mStarPhotoListResult = (StarPhotoListResult) getIntent().getSerializableExtra(INTENT_STAR_PHOTO_LIST);
		mStarId = getIntent().getLongExtra("star_id", 0);
		setContentView(R.layout.layout_star_gallery);
		initViewPager();
		initLabels();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Bitmaps are dropped in onStop, so the current page is redrawn, or its data requested,
		// each time the activity comes back.
		tryLoadBitmap(mViewPager.getCurrentItem());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clears every page's drawable so the bitmaps can be freed while the activity is hidden.
		for (ImageView imageView : mImageViews) {
			imageView.setImageDrawable(null);
		}
		System.gc();
	}

	private void processPhotoEvent(final ImageView imageView) {
		// A new zoom attacher is set up each time a bitmap is placed; a tap flips full-screen mode
		// and slides the bars.
		new PhotoZoomAttacher(imageView).setOnTapListener(new PhotoZoomAttacher.OnTapListener() {
			@Override
			public void onTap() {
				mIsFullScreen = !mIsFullScreen;
				togglePopupLabels();
			}
		});
	}

	private void initViewPager() {
		for (int i = 0; i < (mStarPhotoListResult == null ? 0 : mStarPhotoListResult.getCount()); i++) {
			mImageViews.add((ImageView) View.inflate(this, R.layout.layout_gallery_photo, null));
		}
		mViewPager = (HackyViewPager) findViewById(R.id.id_gallery_pager);
		mViewPager.setAdapter(mViewPagerAdapter);
		// The starting page is set before the listener is attached, so onPageSelected is not
		// called for it and onResume does the first load.
		mViewPager.setCurrentItem(getIntent().getIntExtra(INTENT_PAGE_INDEX, 0));
		mViewPager.setOnPageChangeListener(new PhotoPageChangeListener());
	}

	private void initLabels() {
		mNavigatorLayout = findViewById(R.id.id_gallery_navigator);
		mProgressBar = findViewById(R.id.id_photo_loading_progress);
		mBottomLayout = findViewById(R.id.id_gallery_bottom_layout);
		mPhotoDescribeTextView = (TextView) findViewById(R.id.id_gallery_describe);
		mPhotoTakeTimeTextView = (TextView) findViewById(R.id.id_gallery_time);
		mPraiseTextView = (TextView) findViewById(R.id.id_gallery_praise);
		mPhotoIndexTextView = (TextView) findViewById(R.id.id_gallery_top_right_btn);
		findViewById(R.id.id_gallery_top_left_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.id_gallery_save).setOnClickListener(mOnClickListener);
		// Must match the pager's starting item, since updateLabels reads mCurrentPage.
		mCurrentPage = getIntent().getIntExtra(INTENT_PAGE_INDEX, 0);
		updateLabels();
	}

	/**
	 * Entering full screen slides the top bar up by its own height and the bottom bar down by its
	 * own height over 300 ms; leaving reverses both slides. Heights are read at tap time.
	 */
	private void togglePopupLabels() {
		// top
		TranslateAnimation animation = mIsFullScreen ? AnimationHelper.createSlide(0, -mNavigatorLayout.getHeight(), 300L,
				true) : AnimationHelper.createSlide(-mNavigatorLayout.getHeight(), 0, 300L, true);
		mNavigatorLayout.startAnimation(animation);
		// bottom
		animation = mIsFullScreen ? AnimationHelper.createSlide(0, mBottomLayout.getHeight(), 300L, true) : AnimationHelper.createSlide(mBottomLayout.getHeight(), 0, 300L,
				true);
		mBottomLayout.startAnimation(animation);
	}

	/**
	 * Next page number for a 30-item request, taken from how many items the current result covers.
	 * A result with page 0 gives 1, and page 2 of size 30 gives 2*30/30+1 = 3; with no result it
	 * is 1.
	 */
	private int getPage() {
		return mStarPhotoListResult == null ? 1 : mStarPhotoListResult.getPage() * mStarPhotoListResult.getSize() / 30 + 1;
	}

	private void requestMoreStarPhoto(int currentPage) {
		if (mIsRequestingMore) {
			return;
		}
		mIsRequestingMore = true;
		// The page and size are fixed here so the callback stamps the result with the values that
		// were actually requested.
		final int page = getPage();
		final int size = 30;
		StarApi.getStarPhotoList(mStarId, page, size).execute(new ResultCallback() {
			@Override
			public void onSuccess(BaseResult s) {
				mIsRequestingMore = false;
				StarPhotoListResult result = (StarPhotoListResult) s;
				result.setPage(page);
				result.setSize(size);
				// Page 1 holds the few photos the zone passed in (its list carries no page), so it
				// replaces them rather than repeating them.
				mStarPhotoListResult = page == 1 ? result : ResultMerger.merge(mStarPhotoListResult, result);
				// Draws the position that triggered the request, using the merged list.
				updateContent(currentPage);
				// A page selected while this request ran was skipped; it is shown or fetched now.
				if (mCurrentPage != currentPage) {
					tryLoadBitmap(mCurrentPage);
				}
			}

			@Override
			public void onFailure(BaseResult f) {
				mIsRequestingMore = false;
			}
		});
	}

	private void tryLoadBitmap(int position) {
		// A position past the loaded list has no data yet, so the next page is requested and the
		// position is drawn when it arrives.
		if (position >= mStarPhotoListResult.getDataList().size()) {
			requestMoreStarPhoto(position);
		} else {
			updateContent(position);
		}
	}

	private void updateLabels() {
		// Shows a 1-based position over the total count; index 3 of 120 photos reads as 4 and 120.
		mPhotoIndexTextView.setText(getString(R.string.photo_index, mCurrentPage + 1, mStarPhotoListResult == null ? 0 : mStarPhotoListResult.getCount()));
		// Detail labels change only when the current page's data is loaded; otherwise they keep
		// the previous page's values.
		if (mCurrentPage < mStarPhotoListResult.getDataList().size()) {
			final StarPhotoListResult.Data data = mStarPhotoListResult.getDataList().get(mCurrentPage);
			mPhotoDescribeTextView.setText(data.getTitle());
			mPhotoTakeTimeTextView.setText(DateFormatter.formatMillisWith(data.getTimestamp(), "."));
			// The praise mark is looked up by user id and the photo's short url.
			mPraiseTextView.setSelected(PraiseHelper.isPraised(mUserId, data.getShortUrl()));
			mPraiseTextView.setText(new StringBuilder().append(data.getPraise()).toString());
			mPraiseTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AccountUtils.isLoggedIn()) {
						ToastUtils.showToastRes(R.string.login_please, Toast.LENGTH_SHORT);
						return;
					}
					String token = (String) CacheManager.getAppCache().get("AccessToken");
					// A praise is sent only when the button is not yet selected and a cached
					// access token exists; selecting it blocks repeated taps.
					if (!v.isSelected() && !StringUtils.isEmpty(token)) {
						// The count is updated locally before the request completes; the praise
						// mark is recorded on success, and a failed request reverts the count.
						v.setSelected(true);
						mPraiseTextView.setText(new StringBuilder().append(data.getPraise() + 1).toString());
						data.setPraise(data.getPraise() + 1);
						PraiseHelper.playPraiseAnimation(StarGalleryActivity.this, v);
						UserApi.praisePhoto(token, data.getShortUrl()).execute(new ResultCallback<BaseResult>() {
							@Override
							public void onSuccess(BaseResult s) {
								PraiseHelper.markPraised(mUserId, data.getShortUrl());
							}

							@Override
							public void onFailure(BaseResult f) {
								data.setPraise(data.getPraise() - 1);
								// Redraws from mCurrentPage; since no praise mark was recorded,
								// the button shows unselected again if that page is still current.
								updateLabels();
							}
						});
					}
				}
			});
		}
	}

	private void updateContent(int position) {
		updateLabels();
		ImageView imageView = mImageViews.get(position);
		String url = mStarPhotoListResult.getDataList().get(position).getPicUrl();
		if (!StringUtils.isEmpty(url)) {
			// The cache is checked first at unbounded size; on a miss the progress bar shows until
			// the load callback runs.
			Bitmap bitmap = CacheManager.getSdkCache().getBitmap(url, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
			// The url tag lets a late load callback tell whether this view still wants that image.
			imageView.setTag(url);
			if (bitmap == null) {
				mProgressBar.setVisibility(View.VISIBLE);
				CacheManager.getSdkCache().loadBitmap(url, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCallbackHolder.ImageLoadListener() {
					@Override
					public void onImageLoaded(String url, Bitmap bitmap) {
						// Callbacks for a url the view no longer holds are ignored, leaving the
						// progress bar as it is.
						if (imageView.getTag().equals(url)) {
							imageView.setImageBitmap(bitmap);
							mProgressBar.setVisibility(View.INVISIBLE);
							processPhotoEvent(imageView);
						}
					}
				});
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
				imageView.setImageBitmap(bitmap);
				processPhotoEvent(imageView);
			}
		}
	}

	private final class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPage = position;
			tryLoadBitmap(position);
			// Keeps bitmaps within two pages of the selection and clears the rest: at position 5,
			// views 3 to 7 are kept and views 0 to 2 and 8 onward are emptied. Only the selected
			// page is loaded here; cleared neighbours are not refilled.
			int start = position - 2;
			int end = position + 2;
			for (int i = 0; i < start; i++) {
				mImageViews.get(i).setImageDrawable(null);
			}
			for (int i = mImageViews.size() - 1; i > end; i--) {
				mImageViews.get(i).setImageDrawable(null);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private final class SavePhotoTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... args) {
			// args is the url and destination path array passed from the save click.
			String[] strings = (String[]) args;
			// The bitmap is read from the cache by url; when that yields null, nothing is written
			// and null is returned.
			Bitmap bitmap = CacheManager.getSdkCache().getBitmap(strings[0], null, Integer.MAX_VALUE, Integer.MAX_VALUE);
			if (bitmap != null) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// A png extension on the path keeps the PNG format, and any other extension is
				// written as JPEG, both at quality 100.
				bitmap.compress(FileUtils.getFileExtension(strings[1]).equals(PNG) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
				// Returns the path only if the write succeeded; onPostExecute turns null into the
				// failure toast and a path into the success toast.
				if (FileUtils.writeStreamToFile(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), strings[1])) {
					return strings[1];
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			String result = (String) o;
			super.onPostExecute(result);
			ToastUtils.showToastText(result == null ? getString(R.string.photo_save_fail)
					: getString(R.string.photo_save_success, result), Toast.LENGTH_LONG);
		}
	}
}
