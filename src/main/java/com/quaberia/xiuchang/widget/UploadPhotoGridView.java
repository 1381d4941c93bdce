/*
 * Grid of up to three local photo paths followed by an "add" tile. The adapter renders one image
 * per path, and while there are fewer than three it appends a tile that asks the PortraitPicker to
 * show its picker. addPhotoFromStream writes a picked stream to a cache file named from the user
 * id, the accuse id and the time, then appends the path and refreshes. Long-pressing an image
 * opens a one-item delete menu that removes the file, then the entry. onMeasure reports full
 * content height so the grid can sit inside a scrolling parent.
 */
package com.quaberia.xiuchang.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quaberia.xiuchang.PortraitPicker;
import com.quaberia.xiuchang.R;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.lib.widget.selector.SelectorDialog;
import com.lorrovio.sdk.util.BitmapLoader;
import com.lorrovio.sdk.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadPhotoGridView extends GridView {

	/**
	 * The adapter reads this list directly, and getPhotoPaths returns the same instance. Outside
	 * edits show up only after the next notifyDataSetChanged.
	 */
	List<String> photoPaths = new ArrayList<>();
	private PortraitPicker addPhotoListener;

	public final List<String> getPhotoPaths() {
		return photoPaths;
	}
	
	private String[] deleteOptions = new String[]{"删除"};
	BaseAdapter photoAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// For example, 0 paths give 1 cell (the add tile), 2 give 3 cells, and 3 or more give
			// 3 image cells.
			return Math.min(photoPaths.size()+1, 3);//满3张图片就不再显示添加按钮
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// With 2 paths, position 2 is past the last index and becomes the add tile.
			if(position > photoPaths.size()-1){
				View view = View.inflate(getContext(), R.layout.add_photo_item, null);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(addPhotoListener != null){
							addPhotoListener.showPickerDialog();
						}
					}
				});
				return view;
			}else{
				// Every call inflates a new view and ignores convertView, so each bind decodes the
				// file again.
				final View view = View.inflate(getContext(), R.layout.accuse_photo_item, null);
				ImageView imageView = (ImageView) view;
				String url = photoPaths.get(position);
				Bitmap bitmap = null;
				if(!TextUtils.isEmpty(url)){
					// 加载本地图片
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only reads the bounds. The sample size is then computed
					// from those bounds, with Integer.MAX_VALUE as both limits, before the real
					// decode.
					options.inJustDecodeBounds = true;
					options.inPurgeable = true;
					options.inInputShareable = true;
					BitmapFactory.decodeFile(url, options);
					int maxPixel = Integer.MAX_VALUE;
					options.inSampleSize = BitmapLoader.calculateSampleSize(options, maxPixel, maxPixel);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(url, options);
				}
				// The bitmap stays null when the path is empty or decodeFile fails, which leaves
				// the image blank.
				imageView.setImageBitmap(bitmap);
				view.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						SelectorDialog<Object> selectorDialog = new SelectorDialog<Object>(
								getContext(), new OnValueSelectedListener<Object>() {

									@Override
									public void onValueSelected(Dialog dialog, PopupWindow popup,
											int which, String text, String value, long id, Object object) {
										if (which == 0) {
											// position was captured when the view was bound, so
											// the size check guards against the list having shrunk
											// since. The entry is removed only after the file
											// deletion succeeds; otherwise a toast is shown and
											// the list is unchanged.
											if(!(position < photoPaths.size() && FileUtils.deletePath(photoPaths.get(position)))){
												ToastUtils.showToastText("删除图片失败，请重试!", Toast.LENGTH_SHORT);
											}else{
												photoPaths.remove(position);
												photoAdapter.notifyDataSetChanged();
											}
										}										
									}
								});
						selectorDialog.hideTitle();
						selectorDialog.getList().setTextColor2(getResources().getColor(R.color.sub_title_text));
						selectorDialog.getList().setTexts(deleteOptions);
						selectorDialog.show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				return view;
			}
		}
	};
	
	public UploadPhotoGridView(Context context) {
		super(context);
		initAdapter();
	}

	public UploadPhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 with AT_MOST is the largest size a MeasureSpec can carry, so the
		// grid measures all of its rows instead of scrolling internally.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
	
	private void initAdapter(){
		setAdapter(photoAdapter);
	}

	public final void setAddPhotoListener(PortraitPicker addPhotoListener) {
		this.addPhotoListener = addPhotoListener;
	}
	
	/**
	 * 将输入流保存为本地图片文件，成功后加入图片列表并刷新显示
	 */
	public final void addPhotoFromStream(InputStream inputStream, long accuseId) {
		// When no one is logged in, the stream is ignored and nothing is written.
		if(AccountUtils.isLoggedIn()){
			long userId = UserSession.getUserInfo().getData().getId();
			// For example, user 42 and accuse id 7 give "<cacheDir>/42_accuse_7_<hex millis>.jpg".
			String path = new StringBuilder(String.valueOf(ApiConfig.getCacheDir())).append(File.separator).append(userId)  
			.append("_accuse_").append(accuseId).append("_").append(Long.toHexString(System.currentTimeMillis())).append(".jpg").toString(); 
			File file = new File(path);
			// Any existing file with the same name is removed before it is recreated empty.
			if(file.exists()){
				file.delete();
			}
			try {
				file.createNewFile();
				boolean isSuccess = FileUtils.writeStreamToFile(inputStream, path);
				// Only a successful write adds an entry. On failure or IOException the list and
				// the grid stay as they were.
				if(isSuccess){
					photoPaths.add(path);
					photoAdapter.notifyDataSetChanged();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
