/*
 * Shows a star's photos in a three-column grid that can be pulled to refresh and scrolled to load
 * more, with a praise button on each photo. The photo list can arrive in the launching Intent, and
 * onCreate then starts a refresh that replaces it with the first 60 photos; later load-more pages
 * of 30 are merged into the same mStarPhotoListResult. That one field is the adapter's data, the
 * source for paging in getPage, and the list passed on to StarGalleryActivity when a photo is
 * tapped. The praise button updates the count on screen first, then sends the request and
 * reconciles the count when the result comes back.
 */
package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.praise.PraiseHelper;
import com.quaberia.xiuchang.widget.dragpulllist.DragRefreshPullLoadView;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.api.StarApi;
import com.lorrovio.lib.api.UserApi;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.ResultMerger;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.StarPhotoListResult;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.widget.ItemAdapter;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.util.StringUtils;

/**
 * 女神相册
 * */
public class StarAlbumActivity extends BaseSlideClosableActivity implements DragRefreshPullLoadView.AllLoadedChecker,
		DragRefreshPullLoadView.RefreshListener, DragRefreshPullLoadView.LoadMoreListener {

	private static final int GRID_ITEM_PADDING = 3;
	public static final String INTENT_STAR_ID = "star_id";
	public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";
	private static final int GRID_PADDING = 6;
	private static final int INVALID_USER_ID = -1;
	private static final int GRID_COLUMN_NUM = 3;
	private static final int GRID_HORIZONTAL_SPACING = 4;
	/**
	 * Cell width in pixels: screen width minus two horizontal spacings and the grid's left and
	 * right padding, split across three columns. For example, if dpToPx(4) gives 12 and dpToPx(6)
	 * gives 18 on a 1080 px screen, this is (1080 - 24 - 36) / 3 = 340. It is a static value, so
	 * it is computed once, when the class is loaded.
	 */
	private static final int GRID_WIDTH = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(GRID_HORIZONTAL_SPACING) * 2 - DisplayUtils.dpToPx(GRID_PADDING) * 2) / GRID_COLUMN_NUM;

	/**
	 * The list shown in the grid. It starts as the Intent extra, which may be null, and is
	 * replaced on refresh or extended by merging on load-more.
	 */
	private StarPhotoListResult mStarPhotoListResult;
	private DragRefreshPullLoadView mDragPullView;
	/**
	 * Stays -1 unless a user was logged in when onCreate ran. The praise state is stored and read
	 * under this id.
	 */
	private long mUserId = INVALID_USER_ID;
	private long mStarId = INVALID_USER_ID;
	private GridView mGridView;
	/**
	 * Set from the most recent page result. The view asks for it through isAllLoaded to decide
	 * whether to offer load-more.
	 */
	private boolean mIsAllLoaded = false;

	/**
	 * Holds the three child views of one recycled grid cell, so getView does not search the view
	 * tree on every bind.
	 */
	private final class AlbumViewHolder {

		private ImageView imageView;
		private View coverView;
		private TextView praiseButton;

		private AlbumViewHolder(View albumItem) {
			imageView = (ImageView) albumItem.findViewById(R.id.id_album_img);
			coverView = albumItem.findViewById(R.id.id_album_cover);
			praiseButton = (TextView) albumItem.findViewById(R.id.id_album_praise_btn);
		}
	}

	private BaseAdapter mGridAdapter = new ItemAdapter() {

		@Override
		public int getCount() {
			// A null list gives zero cells, so getView is never asked to bind while
			// mStarPhotoListResult is null.
			return mStarPhotoListResult != null ? mStarPhotoListResult.getDataList().size() : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View albumItem = convertView;
			// A new cell is inflated only when there is nothing to recycle. Its padding and square
			// size are set once here, and recycled cells keep them.
			if (albumItem == null) {
				albumItem = View.inflate(StarAlbumActivity.this, R.layout.layout_album_grid_item, null);
				int padding = DisplayUtils.dpToPx(GRID_ITEM_PADDING);
				albumItem.setPadding(padding, padding, padding, padding);
				View picLayout = albumItem.findViewById(R.id.id_album_img_layout);
				// The image area is a square that fills the cell width minus the padding on both
				// sides, e.g. 340 - 2 × 9 = 322 px when dpToPx(3) is 9.
				picLayout.setLayoutParams(new LinearLayout.LayoutParams(GRID_WIDTH - padding * 2, GRID_WIDTH - padding * 2));
				albumItem.setTag(new AlbumViewHolder(albumItem));
			}
			// Listeners are set again on every bind, so a recycled cell always acts on its current
			// position and data.
			final StarPhotoListResult.Data data = mStarPhotoListResult.getDataList().get(position);
			final AlbumViewHolder tag = (AlbumViewHolder) albumItem.getTag();
			ImageLoader.loadImage(tag.imageView, data.getThumbnail(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
			tag.coverView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StarAlbumActivity.this, StarGalleryActivity.class);
					intent.putExtra("page_index", position);
					// The gallery loads the pages past these for this star.
					intent.putExtra(INTENT_STAR_ID, mStarId);
					intent.putExtra(INTENT_STAR_PHOTO_LIST, mStarPhotoListResult);
					startActivity(intent);
				}
			});

			// The selected state comes from the stored praise mark, not from the count, so a
			// redraw shows the button as praised only after markPraised has run.
			tag.praiseButton.setSelected(PraiseHelper.isPraised(mUserId, data.getShortUrl()));
			tag.praiseButton.setText(data.getPraise() + "");
			tag.praiseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String accessToken = (String) CacheManager.getAppCache().get("AccessToken");
					// Nothing happens if the button is already selected or there is no access
					// token in the app cache.
					if (!v.isSelected() && !StringUtils.isEmpty(accessToken)) {
						v.setSelected(true);
						// The count is updated before the request is sent; the praise mark is
						// recorded on success, and a failed request reverts the local increment.
						tag.praiseButton.setText((data.getPraise() + 1) + "");
						mStarPhotoListResult.getDataList().get(position).setPraise(data.getPraise() + 1);
						PraiseHelper.playPraiseAnimation(StarAlbumActivity.this, v);
						UserApi.praisePhoto(accessToken, data.getShortUrl()).execute(new ResultCallback<BaseResult>() {

							@Override
							public void onSuccess(BaseResult result) {
								PraiseHelper.markPraised(mUserId, data.getShortUrl());
							}

							@Override
							public void onFailure(BaseResult result) {
								// markPraised was not called, so the redraw started by
								// notifyDataSetChanged reads the selected state again from
								// isPraised and shows the lowered count.
								data.setPraise(data.getPraise() - 1);
								mGridAdapter.notifyDataSetChanged();
							}
						});

					}
				}
			});
			return albumItem;

		}
	};

	/**
	 * Connects the grid to the pull view: sets the adapter, registers this activity for refresh
	 * and load-more, and makes the view ask isAllLoaded before loading more.
	 */
	private void initGridView() {
		mDragPullView = (DragRefreshPullLoadView) findViewById(R.id.star_album_drag_pull_view);
		mDragPullView.hideFooter();
		mDragPullView.resetFooter();
		mGridView = (GridView) findViewById(R.id.drag_pull_grid_view);
		mGridView.setHorizontalSpacing(DisplayUtils.getSmallGapPx());// 水平间距
		// The horizontal padding matches the GRID_PADDING already taken out of GRID_WIDTH, so
		// three cells fit across the screen.
		mGridView.setPadding(DisplayUtils.dpToPx(GRID_PADDING), 0, DisplayUtils.dpToPx(GRID_PADDING), 0);
		mGridView.setAdapter(mGridAdapter);

		mDragPullView.enableLoadMore();
		mDragPullView.setRefreshListener(this);
		mDragPullView.setLoadMoreListener(this);

		mDragPullView.setAllLoadedChecker(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AccountUtils.isLoggedIn()) {
			mUserId = UserSession.getUserInfo().getData().getId();
		}
		// Reads the list before setContentView, so the adapter already has data when the grid
		// first lays out, before the refresh answers.
		mStarPhotoListResult = (StarPhotoListResult) this.getIntent().getSerializableExtra(INTENT_STAR_PHOTO_LIST);
		mStarId = this.getIntent().getLongExtra(INTENT_STAR_ID, INVALID_USER_ID);
		setContentView(R.layout.layout_star_album);
		initGridView();
		// Fires onRefreshStarted, which requests the first 60 photos for mStarId.
		mDragPullView.startRefresh();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Rebinds the visible cells, which reloads the images cleared in onStop and shows praise
		// changes made elsewhere.
		mGridAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Drops the bitmaps held by the visible cells while the activity is not shown. The cast
		// assumes that every child holds id_album_img.
		int childCount = mGridView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView imgView = (ImageView) mGridView.getChildAt(i).findViewById(R.id.id_album_img);
			imgView.setImageDrawable(null);
		}
		System.gc();
	}

	@Override
	public boolean isAllLoaded(View loadMoreView) {
		return mIsAllLoaded;
	}

	/**
	 * Works out the next 30-photo page from the number of photos covered so far. After a refresh
	 * (page 1, size 60) it gives 1 × 60 / 30 + 1 = 3. After that load (page 3, size 30) it gives 3
	 * × 30 / 30 + 1 = 4. With no list it gives 1.
	 */
	private int getPage() {
		int page = 1;
		if (mStarPhotoListResult != null) {
			page = mStarPhotoListResult.getPage() * mStarPhotoListResult.getSize() / 30 + 1;

		}
		return page;
	}

	@Override
	public void onLoadMoreStarted(View loadMoreView) {
		final int page = getPage();
		StarApi.getStarPhotoList(mStarId, page, 30).execute(new ResultCallback<StarPhotoListResult>() {

			@Override
			public void onSuccess(StarPhotoListResult result) {
				// Stamps the page and size that were requested, because getPage uses these two
				// fields for the next request.
				result.setPage(page);
				result.setSize(30);
				mIsAllLoaded = result.isAllDataLoaded();
				// Appends the new page to the list already shown, where a refresh would replace
				// it.
				mStarPhotoListResult = ResultMerger.merge(mStarPhotoListResult, result);
				mDragPullView.setShowRequestFail(false);
				mDragPullView.completeLoadMore();
				mGridAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(StarPhotoListResult result) {
				mDragPullView.setShowRequestFail(true);
				mDragPullView.completeLoadMore();
			}
		});

	}

	@Override
	public void onRefreshStarted(View refreshView) {
		// Requests two 30-photo pages at once, so the next load-more starts at page 3.
		StarApi.getStarPhotoList(mStarId, 1, 60).execute(new ResultCallback<StarPhotoListResult>() {

			@Override
			public void onSuccess(StarPhotoListResult result) {
				mStarPhotoListResult = result;
				mStarPhotoListResult.setPage(1);
				mStarPhotoListResult.setSize(60);
				mIsAllLoaded = mStarPhotoListResult.isAllDataLoaded();
				mDragPullView.setShowRequestFail(false);
				mDragPullView.onRefreshComplete();
				mGridAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(StarPhotoListResult result) {
				mDragPullView.setShowRequestFail(true);
				mDragPullView.onRefreshComplete();

			}
		});

	}
}
