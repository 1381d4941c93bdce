/*
 * Lets the user take or pick a portrait, crops it square to outputWidth by outputHeight, and hands
 * the JPEG back as a stream. showPickerDialog sets photoUri and starts the camera (request 1) or a
 * gallery pick with cropping (request 3). The host must pass its results to onActivityResult: a
 * camera result starts a crop (request 2), and a crop that succeeds sets resultReady. After that,
 * deliverResult opens photoUri and gives the stream to the callback. photoUri, fromMediaStore and
 * resultReady carry state across these calls.
 */
package com.quaberia.xiuchang;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.lib.widget.selector.SelectorDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PortraitPicker {
	private Activity activity = null;
	
	private ImageCallback callback = null;
	
	/**
	 * Used as the display name of the MediaStore entry that is created for the photo.
	 */
	private String fileName = null;
	
	private Uri photoUri = null;
	
	private boolean resultReady = false;
	
	/**
	 * Decides whether photoUri is opened through the content resolver or as a plain file path,
	 * both when writing and when reading back.
	 */
	private boolean fromMediaStore = false;
	
	private int outputWidth = 153;
	
	private int outputHeight = 153;
	
	/**
	 * JPEG quality on the 0 to 100 scale, used only when saving the bitmap returned by the gallery
	 * crop.
	 */
	private int outputQuality = 90;
	
	public PortraitPicker(Activity activity, ImageCallback callback, String fileName){
		this.activity = activity;
		this.callback = callback;
		this.fileName = fileName;
	}
	
	public void showPickerDialog() {
		SelectorDialog<Object> selector = new SelectorDialog<Object>(activity,
				new OnValueSelectedListener<Object>() {
					
					@Override
					public void onValueSelected(Dialog dialog, PopupWindow window, int position,
							String value, String result, long id, Object extra) {
						try {
							// Create a fixed photoUri which can used in mediaStore and CropIntent
							ContentValues values = new ContentValues(3);
					        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
					        values.put(MediaStore.Images.Media.DESCRIPTION, "");
					        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
							// A new MediaStore entry is inserted each time an option is picked,
							// before the code checks which option it was.
							photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							fromMediaStore = true;
							
							String[] array = activity
									.getResources().getStringArray(R.array.array_crop_portrait_source);
							
							// The choice is matched against the same string array the list shows:
							// the first entry starts the camera, the second the gallery, and any
							// other value starts nothing.
							if (value.equals(array[0])){
								// Image capture
								Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
								activity.startActivityForResult(intent, 1);
							}else if (value.equals(array[1])){
								// Image crop
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
								intent.setType("image/*");
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", outputWidth);
								intent.putExtra("outputY", outputHeight);
								intent.putExtra("scale", true);
								// With return-data true, the cropped bitmap comes back in the
								// result's "data" extra, which request 3 saves to photoUri.
								intent.putExtra("return-data", true);
								intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
								intent.putExtra("noFaceDetection", true);
								activity.startActivityForResult(intent, 3);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							
							// On any exception, photoUri becomes a file in the cache directory
							// named by the current time, and fromMediaStore is set to false so
							// later reads and writes use that path.
							photoUri = Uri.fromFile(new File(CacheManager.getSdkCache().getCachePath()+File.separator+String.valueOf(System.currentTimeMillis())+".tmp"));
							fromMediaStore = false;
						}
						
					}
				});
		
		selector.setTitleText(R.string.modify_head_portrait);
		selector.getList().setTextColor2(activity.getResources().getColor(R.color.sub_title_text));
		selector.getList().setTexts(activity.getResources().getStringArray(R.array.array_crop_portrait_source));
		selector.show();
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK clears photoUri. The toast depends on fromMediaStore: the
		// upload failure message for a MediaStore target, otherwise the storage card prompt.
		if(resultCode != Activity.RESULT_OK) {
			photoUri = null;
			ToastUtils.showToastText(fromMediaStore?activity.getString(R.string.upload_portrait_failure_tip):activity.getString(R.string.storage_card_prompt), 0);
		} else {
			switch(requestCode) {
			case 1: {
				// The camera wrote its image to photoUri. The crop reads from that Uri and writes
				// back to it, with return-data false so no bitmap comes back in the intent.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(photoUri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", outputWidth);
				intent.putExtra("outputY", outputHeight);
				intent.putExtra("scale", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true);
				activity.startActivityForResult(intent, 2);
				break;
			}
			
			case 2: {
				// The crop has already written to photoUri, so only the ready flag is needed here.
				resultReady = true;
				break;
			}
			case 3: {
				// When data is null nothing happens. When the data extra holds no bitmap, a toast
				// is shown instead.
				if(data != null) {
					Bitmap bitmap = (Bitmap)data.getParcelableExtra("data");
					if(bitmap != null) {
						try {
							OutputStream output = null;
							if(fromMediaStore){
								output = activity.getContentResolver().openOutputStream(photoUri);
							}else{
								output = new FileOutputStream(photoUri.getEncodedPath());
							}
							if( output != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, outputQuality, output);
								output.flush();
								output.close();
								// The ready flag is set only after the JPEG is fully written and
								// the stream closed, so a failed write leaves it false.
								resultReady = true;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.showToastText("请在图库或相册中选择照片", 0);
					}
				}
				break;
			}
			}
		}
	}
	
	public void deliverResult() {
		// The flag is cleared even if opening the stream fails, so each result is delivered at
		// most once.
		if(resultReady) {
			try {
				InputStream inputStream = null;
				if(fromMediaStore){
					inputStream = activity.getContentResolver().openInputStream(photoUri);
				}else{
					inputStream = new FileInputStream(photoUri.getEncodedPath());
				}			
				if(callback != null){
					// The stream is passed open, and this method does not close it.
					callback.onSuccess(inputStream);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			resultReady = false;
		}
	}
	
	/**
	 * Callback
	 */
	public interface ImageCallback {
		public void onSuccess(InputStream input);
	}
}
