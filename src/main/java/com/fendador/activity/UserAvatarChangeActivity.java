/*
 * Lets the user replace their avatar: a dialog offers camera or gallery, and the chosen image is
 * cropped to a 400x400 square JPEG in one file on external storage. That file is uploaded, and on
 * success the returned URL is stored as the "user.avatar" property and the cropped file is shown.
 * The camera, gallery and crop steps each start an activity with a request code (0 gallery, 1
 * camera, 2 crop), and onActivityResult uses that code to start the next step. protraitPath,
 * protraitFile and cropUri carry the target file between these steps and are kept in the saved
 * state.
 */
package com.fendador.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppConfig;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.utils.AppUtils;
import com.fendador.utils.ImageOptions;
import com.fendador.utils.ImageUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.ActionSheetDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UserAvatarChangeActivity extends BaseActivity {

	/**
	 * Target file for both the camera output and the crop output; uploadNewPhoto sends it as it
	 * stands.
	 */
	private File protraitFile;

	private Button changeAvatorBtn;
	private ImageView imgAvator;
	private ImageButton imgCloseBtn;

	private static final String FILE_SAVEPATH = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
	/**
	 * File Uri of that same file: the camera's output, and after a photo both the input and the
	 * output of the crop.
	 */
	private Uri cropUri;
	private final String cropFileName = "my_avator.jpg";
	private Bitmap protraitBitmap;
	private String protraitPath;

	/**
	 * Crop output edge in pixels, passed as both outputX and outputY with a 1:1 aspect, so the
	 * uploaded image is 400x400.
	 */
	private static final int CROP = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useravatar);

		changeAvatorBtn = (Button) findViewById(R.id.user_avatar_changeBtn);
		imgAvator = (ImageView) findViewById(R.id.user_avatar_iv);
		imgCloseBtn = (ImageButton) findViewById(R.id.user_closeBtn);
		// The camera or crop may outlive this process: the file they write to is kept in the state.
		if (savedInstanceState != null && savedInstanceState.getString("protraitPath") != null) {
			protraitPath = savedInstanceState.getString("protraitPath");
			protraitFile = new File(protraitPath);
			cropUri = savedInstanceState.getParcelable("cropUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written even when null; onCreate restores the values only when the path is present.
		outState.putString("protraitPath", protraitPath);
		outState.putParcelable("cropUri", cropUri);
	}

	/**
	 * Called from onStart, so the listeners are set again on every start; the close button acts
	 * like the back key.
	 */
	private void initViewClick() {
		imgCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		changeAvatorBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog();
			}
		});

	}
	

	@Override
	protected void onStart() {
		super.onStart();
		initViewClick();
		String imgurl = AppContext.getInstance().getProperty("user.avatar");
		// Both image caches are emptied before loading, so an avatar replaced at the same URL is
		// fetched again instead of served from cache.
		ImageLoader.getInstance().clearMemoryCache();
	    ImageLoader.getInstance().clearDiskCache();
		// With no stored avatar URL nothing is loaded and the layout's own image stays.
		if (!StringUtils.isEmpty(imgurl) && imgAvator != null) {
			ImageLoader.getInstance().displayImage(imgurl, imgAvator,ImageOptions.getAvatarOption());
		}
	}

	private void showDialog() {
		// Not cancelable, not even by a touch outside, so the user must choose one of the two
		// items.
		new ActionSheetDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("相机拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startActionCamera();
					}
				}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startImagePick();
					}
				}).show();

	}

	/***
	 * 打开图库
	 */
	private void startImagePick() {
		// On KitKat and later this content picker is replaced by a pick from the external image
		// store; both use request code 0.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	/****** 使用相机拍照 *******/
	private void startActionCamera() {
		// Prepares an empty target file first; when storage isn't mounted this is null and case 1
		// of onActivityResult crops nothing.
		cropUri = getCameraTempFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		LogUtil.e(TAG,"cropUri: "+cropUri);
		startActivityForResult(intent, 1);
	}

	/******* 获取拍摄的图片的存放路径 *************/
	private Uri getCameraTempFile() {
		// Returns null after a toast when external storage isn't mounted; otherwise makes sure the
		// save directory exists.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			AppUtils.showMyToast(UserAvatarChangeActivity.this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
		// The constant and the file name are joined with no separator, so FILE_SAVEPATH must end
		// with one. The name is the same every time, so an earlier file is deleted and an empty
		// one created.
		protraitPath = FILE_SAVEPATH + cropFileName;
		try {
			protraitFile = new File(protraitPath);
			if (protraitFile.exists()) {
				protraitFile.delete();
			}
			protraitFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.showMyToast(UserAvatarChangeActivity.this, "裁剪头像保存失败");
		}
		cropUri = Uri.fromFile(protraitFile);

		return cropUri;
	}

	/**************** 裁剪图片 *******************************/
	private void startActionCrop(Uri data,Uri outUri, int outputX, int outputY) {
		// The result comes back only as the file at outUri: return-data is false, so case 2 reads
		// protraitFile and not the returned intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat the picked Uri is turned into a file path and wrapped as a file Uri;
			// older versions pass it as given.
			String path = ImageUtils.getPath(this, data);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		}else{
			intent.setDataAndType(data, "image/*");
		}		
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e(TAG, "requestCode: " + requestCode+" resultCode: "+resultCode+" data: "+data);
		// Any result other than RESULT_OK, such as a cancelled camera or crop, ends the flow with
		// nothing done.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data == null) {
					return;
				} else {
					// Gallery result: getCameraTempFile recreates the empty target file, and the
					// picked image is cropped into it.
					startActionCrop(data.getData(),getCameraTempFile(), CROP, CROP);
				}
				break;
			case 1:
				if (cropUri != null)
					startActionCrop(cropUri,cropUri, CROP, CROP);
				break;
			case 2:			
				// Crop result: the cropped image is in protraitFile, which is uploaded.
				uploadNewPhoto();
				break;
			default:
				break;
			}
		}
	}

	/*************** 上传头像 **********************/
	private void uploadNewPhoto() {
		// Without a network the upload isn't tried; only a toast is shown.
		if (!AppUtils.checkNetWork()) {
			AppUtils.showMyToast(UserAvatarChangeActivity.this,R.string.tips_network_not_connected);
			return;
		}
		try {
			BaoChunApi.uploadUserProtrait(protraitFile,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Only a 200 with a non-empty body is parsed; anything else goes to
							// onFailure.
							if (statusCode == 200 && responseBody != null
									&& responseBody.length >= 1) {
								LogUtil.e(TAG,
										"onSuccess "+" ImageFile: "+protraitFile.getPath()+"  -responseBody: "+ new String(responseBody));
								JSONObject object = JSON.parseObject(new String(
										responseBody));
								int code = object.getIntValue("code");
								String msg = object.getString("message");
								// A non-zero code shows the server's message, or a default text
								// when that message is empty.
								if (code != 0) {
									if (StringUtils.isEmpty(msg)) {
										msg = "上传失败";
									}
									AppUtils.showMyToast(UserAvatarChangeActivity.this,msg);
								}else{
									// The new URL goes to mHandler after one second, with what set
									// to the code; that code is 0 here, so it matches
									// handleMessage's check.
									Message message = Message.obtain();
									String url = object.getString("avatarUrl");
									message.obj =  url;
									message.what = code;
									mHandler.sendMessageDelayed(message, 1000);
								}
							} else {
								onFailure(statusCode, headers, responseBody,
										null);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] binaryData, Throwable throwable) {
							// onSuccess forwards unexpected responses here without a throwable
							LogUtil.e(TAG,"onFailure: " +statusCode+" : "+ (throwable != null ? throwable.getMessage() : null));
							AppUtils.showMyToast(UserAvatarChangeActivity.this,"上传头像失败");
						}

						@Override
						public void onStart() {
							super.onStart();
							AppUtils.showMyToast(UserAvatarChangeActivity.this,"正在上传头像");
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppUtils.showMyToast(UserAvatarChangeActivity.this,"上传头像失败");
		}
	}
	
	/**
	 * Created with the activity, so it handles messages on the main thread's looper and may touch
	 * the views.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {				
				String imgUrl= (String) msg.obj;
				// An empty URL stops here: nothing is saved, shown or announced.
				if(!StringUtils.isEmpty(imgUrl)) {
					AppContext.getInstance().setProperty("user.avatar", imgUrl);	
				} else {
					return;
				}
				try {
					// Two-pass decode: the first pass reads only the size,
					// ImageUtils.calculateInSampleSize picks a sample size for about 200x200, and
					// the second pass decodes the reduced bitmap from the cropped file.
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(protraitPath, option);
					option.inSampleSize = ImageUtils.calculateInSampleSize(option,200,200);
					option.inJustDecodeBounds = false;
					protraitBitmap = BitmapFactory.decodeFile(protraitPath, option);
					imgAvator.setImageBitmap(protraitBitmap);					
				} catch (Exception e) {
					// A decode failure is only logged; the success toast and the broadcast below
					// still follow.
					LogUtil.d(TAG,"Exception:"+e.getMessage());
				}
				AppUtils.showMyToast(UserAvatarChangeActivity.this,"上传头像成功");
				AppUtils.sendUserChangeBroadCast(UserAvatarChangeActivity.this,1);
			}
		}
	};
}
