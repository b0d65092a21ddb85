/*
 * Provides a form for publishing a supply or demand listing. onCreate binds the views and
 * listeners. Each onStart builds a fresh spinner adapter and fetches categories into it and into
 * cataIdMaps. The title bar's done button validates the fields and posts them with an optional
 * picture. Radio-group and spinner listeners keep type, tax, effectives_index and catId in fields
 * that the upload reads at send time. The picture comes from the camera or the gallery, is cropped
 * to a CROP×CROP square in a temp file, and that file (protraitFile) is what gets uploaded;
 * request codes 0, 1 and 2 chain gallery or camera into crop inside onActivityResult.
 */
package com.fendador.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.utils.AppUtils;
import com.fendador.utils.ImageUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.ActionSheetDialog;
import com.fendador.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class PublishActivity extends BaseActivity {

	private RadioGroup publish_radio_group, publish_tax_group, publish_effective_group;// 单选按钮组件
	private RadioButton publish_supply, publish_buy;// 供应 需求单选按钮

	private EditText publish_productName, publish_price, publish_ChanDi; // 商品名称，价格，产地
	private EditText publish_Contact, publish_ContactWay, publish_ContactAddress; // 从上到下依次为联系人，联系方式，联系地址
	private EditText publish_Caizhi, publish_Model, publish_Count, publish_Unit; // 从上到下依次为材质、型号、数量和单位

	private ImageView img3;// 上传图片组件
	/**
	 * The temp JPEG made by getCameraTempFile; the upload sends whatever this refers to at the
	 * moment of sending.
	 */
	private File protraitFile;
	/**
	 * File Uri of protraitFile. The camera and the crop both write here, and img3 shows it after
	 * the crop returns. It is null when external storage was not mounted.
	 */
	private Uri cropUri;
	private String protraitPath;

	/**
	 * Values sent as the listing type: index 0 for the supply button, index 1 for the demand
	 * button.
	 */
	private String[] types = { "gong", "qiu" };
	/**
	 * Labels sent as the validity period, selected by effectives_index; the 0 default sends the
	 * first label when no effective button is changed.
	 */
	private String[] effectives = { "7天", "15天", "30天" };

	private String type = types[0]; // 选中值
	/**
	 * 0 for the no-tax button, 1 for the tax button; it stays 0 until the tax group changes.
	 */
	private int tax = 0;
	/**
	 * Stays -1 until the spinner selects an item; checkEmpty refuses to send while it is -1.
	 */
	private int catId = -1; // 默认 -1
	private int effectives_index = 0;

	private Spinner spinner;
	ArrayAdapter<String> arrayAdapter;
	/**
	 * Crop output width and height in pixels; with aspect 1:1 the result is a 400×400 square.
	 */
	private static final int CROP = 400;

	private static Handler handler = new Handler();
	/**
	 * Maps catalog name to its Integer id; a duplicate name overwrites, so the last id read for
	 * that name wins.
	 */
	private HashMap<String, Object> cataIdMaps = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_publish);

		initViews();
		setListener();
	}

	/**
	 * onStart runs again after returning from the camera, gallery or crop, so the title bar is set
	 * up, a new empty adapter is made and categories are fetched again each time; the fresh
	 * adapter keeps names from being added twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initTitleBar();
		// 创建ArrayAdapter
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// 设置下拉的列表样式
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Must come after arrayAdapter is created, because the success callback adds names to it.
		getGQCatalog();
	}

	/**
	 * 初始化组件控件
	 */
	@Override
	public void initViews() {
		super.initViews();
		publish_radio_group = (RadioGroup) findViewById(R.id.publish_radio_group);
		publish_tax_group = (RadioGroup) findViewById(R.id.publish_tax_group);
		publish_effective_group = (RadioGroup) findViewById(R.id.publish_effective_group);
		publish_supply = (RadioButton) findViewById(R.id.publish_supply);
		publish_buy = (RadioButton) findViewById(R.id.publish_Demand);

		publish_productName = (EditText) findViewById(R.id.publish_ProductName);
		publish_price = (EditText) findViewById(R.id.publish_price);
		publish_ChanDi = (EditText) findViewById(R.id.publish_Chandi);

		publish_Contact = (EditText) findViewById(R.id.publish_Contact);
		publish_ContactWay = (EditText) findViewById(R.id.publish_ContactWay);
		publish_ContactAddress = (EditText) findViewById(R.id.publish_contactAddress);

		publish_Caizhi = (EditText) findViewById(R.id.publish_CaiZhi);
		publish_Model = (EditText) findViewById(R.id.publish_Model);
		publish_Count = (EditText) findViewById(R.id.publish_Count);
		publish_Unit = (EditText) findViewById(R.id.publish_Unit);

		img3 = (ImageView) findViewById(R.id.publish_img3);
		spinner = (Spinner) findViewById(R.id.publish_catalog_spinner);
	}

	/**
	 * 设置控件监听器
	 */
	private void setListener() {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// 获取点击的文本内容
				String itemContent = (String) adapter.getItemAtPosition(position);
				// Every spinner item is a name that getGQCatalog also put into cataIdMaps, so the
				// lookup returns that name's id.
				catId = (Integer) cataIdMaps.get(itemContent);
				LogUtil.e(TAG, itemContent + "  : " + cataIdMaps.get(itemContent));
			}

			@Override
			public void onNothingSelected(AdapterView<?> v) {
				LogUtil.e(TAG, v.getClass().getName());
			}
		});

		/**
		 * 供应:需求的单选组按钮选择事件
		 */
		publish_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the two buttons leaves type unchanged.
				switch (checkedId) {
				case R.id.publish_supply:
					type = types[0];
					break;
				case R.id.publish_Demand:
					type = types[1];
					break;
				}
			}
		});

		/**
		 * 是否含税的单选组按钮事件
		 */
		publish_tax_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.publish_notax:
					tax = 0;
					break;
				case R.id.publish_tax:
					tax = 1;
					break;
				}
			}
		});

		publish_effective_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the three buttons to indexes 0, 1 and 2 into effectives.
				switch (checkedId) {
				case R.id.publish_effective_7:
					effectives_index = 0;
					break;
				case R.id.publish_effective_15:
					effectives_index = 1;
					break;
				case R.id.publish_effective_30:
					effectives_index = 2;
					break;
				}
			}
		});

		/**
		 * 上传图片3的点击监听事件
		 */
		img3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/**
	 * Returns true when the form must not be sent and false when it may be. Only the first failing
	 * check shows a toast, in this order: name, contact, contact way and address, category.
	 * Example: an empty contact way with the address "A" passes the third check.
	 */
	private boolean checkEmpty(String productName, String contact, String contactWay, String address) {
		boolean isempty = true;

		// 如果没有选择
		if (StringUtils.isEmpty(type)) {
			publish_supply.setChecked(true);
			publish_buy.setChecked(false);
		}

		if (StringUtils.isEmpty(productName)) {
			AppUtils.showMyToast(this, "商品名称不能为空");
		} else if (StringUtils.isEmpty(contact)) {
			AppUtils.showMyToast(this, "联系人不能为空");
		} else if (StringUtils.isEmpty(contactWay) && StringUtils.isEmpty(address)) {
			AppUtils.showMyToast(this, "联系方式和联系地址不能为同时为空");
		} else if (catId == -1) {
			AppUtils.showMyToast(this, "请选择分类");
		} else {
			isempty = false;
		}
		return isempty;
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.publish_titleBar);
		titleBar.showCenterTitle(R.string.publish_title);
		titleBar.showBackBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 标题栏返回按钮操作
				onBackPressed();
			}
		});

		titleBar.showRightImg(getResources().getDrawable(R.drawable.ic_action_done), R.drawable.selector_title_imgbtn_bg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops rapid repeat taps, so a quick double tap starts a single
				// publish.
				if (!AppUtils.isFastDoubleClick()) {
					getInputInfo();// 获取页面输入数据
				}
			}

		});
	}

	// 获取页面输入数据,同时进行判断提交
	private void getInputInfo() {

		// Every field is trimmed, so input made only of whitespace counts as empty.
		String productName = publish_productName.getText().toString().trim();
		String price = publish_price.getText().toString().trim();
		String chandi = publish_ChanDi.getText().toString().trim();
		String contact = publish_Contact.getText().toString().trim();
		String contactWay = publish_ContactWay.getText().toString().trim();
		String address = publish_ContactAddress.getText().toString().trim();
		String caizhi = publish_Caizhi.getText().toString().trim();
		String spec = publish_Model.getText().toString().trim();
		String count = publish_Count.getText().toString().trim();
		String countUnit = publish_Unit.getText().toString().trim();

		// checkEmpty shows its own toast. Only when it passes do the next checks run: network,
		// unit required when a count is given, and contact way must be a mobile number when given.
		boolean isempty = checkEmpty(productName, contact, contactWay, address);

		// 判断输入是否为空,以及上传供需信息在后台
		if (!isempty) {
			LogUtil.d(TAG, "-------------开始请求-----------------");
			if (!AppUtils.checkNetWork()) {
				AppUtils.showMyToast(this, R.string.tips_network_not_connected);
			} else if (!StringUtils.isEmpty(count) && StringUtils.isEmpty(countUnit)) {
				AppUtils.showMyToast(this, "单位不能为空");
				publish_Unit.setFocusable(true);
			} else if (!StringUtils.isEmpty(contactWay) && !StringUtils.isMobile(contactWay)) {
				AppUtils.showMyToast(this, R.string.tips_format_phone_notTrue);
				publish_ContactWay.setFocusable(true);
			} else {
				// Not cancelable; each callback and catch path below closes it again.
				openProgressDialog(R.string.tips_isPublishing, false);

				try {

					// This is null until an image action has created a temp file. It is set as
					// soon as that file exists, before any camera or crop result arrives, and is null
					// again once the camera or crop is cancelled.
					File picFile = protraitFile;

					LogUtil.d(TAG, "type:" + type + "  \tcatId: " + catId + " \tproductName: " + productName + " \tprices: " + price + " \tcontact: " + contact + " tax:" + tax + "  " + picFile);

					// The validity is sent as the label text, for example effectives[1]. picFile
					// is passed as is, including null when no picture file is held.
					BaoChunApi.pulishGQInfo(type, catId, productName, contact, contactWay, address, caizhi, spec, effectives[effectives_index], count, picFile, price, tax, countUnit, chandi,

							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

									LogUtil.d(TAG, "onSuccess: code=" + statusCode + " : " + new String(responseBody));
									// The body is JSON with a code and a message, where code 0
									// means success.
									JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));

									int code = jsonObject.getIntValue("code");
									String message = jsonObject.getString("message");

									if (code != 0) {
										// A failure with no message still gets a text to show.
										if (StringUtils.isEmpty(message)) {
											message = "发布失败";
										}
										AppUtils.showMyToast(PublishActivity.this, message);
										closeProgressDialog();
									} else {
										AppUtils.showMyToast(PublishActivity.this, message);
										closeProgressDialog();
										// After success, the activity closes one second later
										// through onBackPressed, leaving the toast on screen
										// meanwhile.
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												PublishActivity.this.onBackPressed();
											}
										}, 1000);
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									// An HTTP failure shows the same generic text as a nonzero
									// code with no message.
									LogUtil.d(TAG, "onFailure: statusCode= " + statusCode);
									closeProgressDialog();
									AppUtils.showMyToast(PublishActivity.this, "发布失败");
								}

							});
				} catch (FileNotFoundException e) {
					// Thrown by the upload call itself, for example when reading picFile; the
					// dialog is closed here because no callback will run.
					e.printStackTrace();
					closeProgressDialog();
					AppUtils.showMyToast(this, "发布失败");
				} catch (Exception e) {
					e.printStackTrace();
					closeProgressDialog();
					AppUtils.showMyToast(this, "发布失败");
				}
			}
		}
	}

	// 供求分类
	private void getGQCatalog() {
		// With no network nothing is fetched and the spinner stays empty, so catId stays -1 and
		// publishing is refused.
		if (!AppUtils.checkNetWork()) {
			AppUtils.showMyToast(this, R.string.tips_network_not_connected);
		} else {
			try {
				BaoChunApi.getGQCatalog(new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtil.e(TAG, "onSuccess-GQCatalog:code=" + statusCode + " : " + new String(responseBody));

						JSONObject jsonObject = JSON.parseObject(new String(responseBody));
						int code = jsonObject.getIntValue("code");

						if (code != 0) {
							String message = jsonObject.getString("message");
							AppUtils.showMyToast(PublishActivity.this, message);
						} else {
							// data is an array of objects, each with an id and a catalogName.
							JSONArray jsonarray = jsonObject.getJSONArray("data");
							int count = jsonarray.size();

							if (count > 0) {
								int[] cataIds = new int[count];
								String[] catalogNames = new String[count];
								for (int i = 0; i < count; i++) {
									JSONObject jb = (JSONObject) jsonarray.get(i);
									cataIds[i] = jb.getIntValue("id");
									catalogNames[i] = jb.getString("catalogName");

									// The map and the name array are filled together, so each
									// spinner name has an entry.
									cataIdMaps.put(catalogNames[i], cataIds[i]);
								}

								if (catalogNames.length > 0) {
									// A new adapter resets the spinner: the category chosen before this
									// start (e.g. before taking a picture) is chosen again.
									int selected = spinner.getSelectedItemPosition();
									arrayAdapter.addAll(catalogNames);
									spinner.setAdapter(arrayAdapter);
									if (selected > 0 && selected < count)
										spinner.setSelection(selected);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						AppUtils.showMyToast(PublishActivity.this, R.string.tips_getinfo_failed);
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示弹出对话框
	 */
	private void showDialog() {
		// Offers camera or gallery; their results return to onActivityResult with request code 1
		// or 0.
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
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
				});

		dialog.show();
	}

	/**
	 * 从相册选择图片
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		// On KitKat and later the GET_CONTENT intent is replaced by ACTION_PICK on external
		// images, and the chooser wraps whichever intent remains.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	/**
	 * 相机拍照
	 */
	private void startActionCamera() {
		// Creates a new protraitFile and returns its Uri, or null when storage is not mounted; the
		// camera saves the photo to that Uri.
		cropUri = getCameraTempFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);// 将拍取的照片保存到指定URI
		startActivityForResult(intent, 1);

	}

	/**
	 * Makes an empty file named "<current millis>.jpeg" in the app's image directory and returns
	 * its file Uri. The name is appended to getSaveImagePath directly, so that path must end with
	 * a separator.
	 */
	private Uri getCameraTempFile() {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.getInstance().getSaveImagePath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			AppUtils.showMyToast(this, "无法保存图片，请检查SD卡是否挂载");
			return null;
		}
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String cropFileName = timeStamp + ".jpeg";

		protraitPath = AppContext.getInstance().getSaveImagePath() + cropFileName;
		try {
			protraitFile = new File(protraitPath);
			// An existing file with the same name is deleted first, so the new file starts empty.
			if (protraitFile.exists()) {
				protraitFile.delete();
			}
			protraitFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.showMyToast(this, "保存图片失败");
		}

		cropUri = Uri.fromFile(protraitFile);
		return cropUri;
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void startActionCrop(Uri inputUri, Uri outputUri, int outputX, int outputY) {
		// Starts the system crop activity; its result returns with request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// ImageUtils.getPath turns the content Uri into a file path, and the crop is given a
			// file Uri.
			String path = ImageUtils.getPath(this, inputUri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(inputUri, "image/*");
		}
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false the crop writes into outputUri and sends no bitmap in the result
		// intent, so the result is read from the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 2);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);

		// On success, request codes 0 and 1 start a crop and code 2 shows its output; gallery
		// cancels skip the reset below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null)
					// 裁剪从相册选取的图片
					startActionCrop(data.getData(), getCameraTempFile(), CROP, CROP);

				break;
			case 1:
				// The camera has already written to cropUri, so the crop reads that file and
				// overwrites it in place. With no storage there is no such file and nothing to crop.
				if (cropUri != null)
					startActionCrop(cropUri, cropUri, CROP, CROP);
				break;
			case 2:
				// cropUri refers to protraitFile, the file the crop just wrote.
				img3.setImageURI(cropUri);
				break;
			}
		} else if (requestCode != 0) {
			// A cancelled camera or crop leaves its new temp file empty or uncropped: no picture to send,
			// and none shown.
			protraitFile = null;
			img3.setImageResource(R.drawable.ic_default);
		}
	}
}
