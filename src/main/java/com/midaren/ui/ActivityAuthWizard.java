/*
 * Walks the user through each pending identity-verification item, one page per item. On each page
 * the user picks a photo from the camera or the gallery, and handlePhoto records it as an
 * AuthInfoEntity in AuthInfoManager. doStepNext then uploads that entity's file and moves to the
 * next page. currentPageIndex indexes unApproved, imgPath and the manager lookups together, so it
 * must be inside unApproved's bounds whenever a photo arrives or a step is taken. Each successful
 * upload stores the returned URL in the static imgUrls slot for that item's type and calls
 * authUser, which submits all four slots at once.
 */
package com.midaren.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.business.AuthInfoManager;
import com.midaren.config.Consts;
import com.midaren.entity.AuthInfoEntity;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.FileUtils;
import com.midaren.util.ImageUtils;
import com.midaren.util.JsonUtil;
import com.midaren.util.LogUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Camera captures and thumbnails are written under Consts.getAppTempDir, which initWidgets
 * prepares before the layout is shown.
 */
public class ActivityAuthWizard extends BaseActivity {
	// 用于从摄像头获取图片
	public static final int REQUEST_CAPTURE_IMAGE = 1;
	// 用于从图库中选择图片
	public static final int REQUEST_SELECT_IMAGE = 2;
	// 当前的页面号
	private int currentPageIndex = -1;
	// 下一步
	private ImageView btnStepNext;
	// 上一步
	private Button btnStepPrev;

	// 摄像头
	private ImageView btnTakePicture;

	// 图片库
	private ImageView btnPhotoGallery;

	// 待审核项
	private Integer[] unApproved;

	// 图片预览控件
	private ImageView ivPreview;

	private RelativeLayout rlImagePreview;

	// 存放图片地址 四项认证的图片
	String[] imgPath = new String[4];

	private TextView tvInfo;
	// PATH
	public static String[] imgUrls = new String[4];
	/**
	 * The arrays are static, so they outlive one wizard run. Slots are indexed by AuthInfoEntity
	 * type, which assumes types 0 to 3. isWaits is reset in initWidgets, but imgUrls is not, so
	 * URLs uploaded in an earlier run can still be submitted by authUser.
	 */
	public static boolean[] isWaits = new boolean[4];
	// ------------------------------------------

	// 选择文件时,返回的Uri
	private Uri photoUri;
	/**
	 * 缩略图 长宽
	 */
	private static final int THM_PIC_MAX_WIDTH = 800;

	/**
	 * 缩略图 质量
	 */
	private static final int JPG_QUALITY = 20;

	private ImageLoader imageLoader;

	// 认证管理类
	private AuthInfoManager manager;

	// ------------------------------------------
	@Override
	protected void initParas() {

		imageLoader = ImageLoader.getInstance();

		manager = AuthInfoManager.getInstance(this);

		// If the intent has no "approveStat" extra, 0 is passed to getUnApproved.
		int auth = getIntent().getIntExtra("approveStat", 0);
		// The values in unApproved serve both as indexes into AuthInfoEntity.TYPE_TITLE and as
		// keys for manager.find.
		unApproved = AuthInfoManager.getUnApproved(auth);

	}

	@Override
	protected void initWidgets() {
		// A fresh array replaces the static one, so flags set by an earlier instance do not carry
		// over.
		isWaits = new boolean[4];
		// The page is a position in the pending list. The default is 0, not -1. initUI falls back
		// to the first pending item only when the caller passes -1 explicitly.
		currentPageIndex = getIntent().getIntExtra("title", 0);

		// An existing temp directory is passed to clearFileWithPath, and a missing one is created.
		// Either way, the camera branch of handlePhoto has a directory to write into.
		if (FileUtils.checkFilePathExists(Consts.getAppTempDir(this))) {
			FileUtils.clearFileWithPath(Consts.getAppTempDir(this));
		} else {
			FileUtils.createPath(Consts.getAppTempDir(this));
		}
		setContentView(R.layout.activity_auth_wizard);

		btnPhotoGallery = (ImageView) findViewById(R.id.bnav_rg_main_auxiliary_switch);
		btnTakePicture = (ImageView) findViewById(R.id.bnav_rg_assist_top2_progressbar);
		btnStepPrev = (Button) findViewById(R.id.bnav_rg_assist_top1_progressbar);
		btnStepNext = (ImageView) findViewById(R.id.bnav_rg_main_auxiliary_guide);

		ivPreview = (ImageView) findViewById(R.id.bnav_rg_assistguide_layout);
		tvInfo = (TextView) findViewById(R.id.bnav_rg_location_progress);
	}

	@Override
	protected void regListener() {
		btnPhotoGallery.setOnClickListener(this);// 图片
		btnTakePicture.setOnClickListener(this); // 摄像头
		btnStepPrev.setOnClickListener(this); // 上一步
		btnStepNext.setOnClickListener(this); // 下一步
	}

	@Override
	protected void initUI() {
		ivPreview.setImageResource(R.drawable.nsdk_drawable_rg_btn_zoom_out_disabled);

		setTitle("实名认证向导");

		// If unApproved is null or empty, the generic title stays and currentPageIndex is left
		// unchecked.
		if (null != unApproved && unApproved.length > 0) {
			if (-1 == currentPageIndex) {
				currentPageIndex = 0;
			}

			// The title names the item on the current page, looked up through its type code.
			setTitle(AuthInfoEntity.TYPE_TITLE[unApproved[currentPageIndex]]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnav_rg_assist_top1_progressbar:
			doStepPrev();
			break;
		case R.id.bnav_rg_assist_top2_progressbar:
			doTakePicture();
			break;
		case R.id.bnav_rg_main_auxiliary_switch:
			doPhotoGallery();
			break;
		case R.id.bnav_rg_main_auxiliary_guide:
			doStepNext();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理下一步
	 */
	private void doStepNext() {
		if (-1 != currentPageIndex) {
			// The path picked for this page is copied into the entity only when the entity has no
			// location yet, so an existing location is kept.
			if (manager.find(unApproved[currentPageIndex]).getFileLocation() == null && imgPath[currentPageIndex] != null) {
				manager.find(unApproved[currentPageIndex]).setFileLocation(imgPath[currentPageIndex]);
			}
			if (!TextUtils.isEmpty(manager.find(unApproved[currentPageIndex]).getFileLocation())) {
				// 将暂存的图片上传
				try {
					// The upload is asynchronous, so the wizard advances without waiting for the
					// server. Exceptions thrown while building the request are printed and
					// otherwise ignored.
					uploadFile(manager.find(unApproved[currentPageIndex]));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On any page but the last, the index moves forward and the picked Uri is cleared.
				// On the last page, a message is shown and finish is requested at once and again
				// after one second.
				if (currentPageIndex != unApproved.length - 1) {
					currentPageIndex++;
					photoUri = null;
					initUI();
				} else {
					UIUtil.showMsg(mAppContext, "认证信息已收集完毕,请等待审核");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
					finish();
				}
				// 如果已经认证完成该认证项,而且还没有到认证末尾项,则越过该认证项
				do {
					// Items whose status is 1 are skipped, each with a notice. If the scan runs
					// past the end, the activity finishes. For example, with three items and index
					// now 1, items 1 and 2 both at status 1 push the index to 3, which ends the
					// loop and calls finish.
					if (manager.find(unApproved[currentPageIndex]).getStatus() != 1) {
						initUI();
						return;
					}
					UIUtil.showMsg(mAppContext, AuthInfoEntity.TYPE_TITLE[unApproved[currentPageIndex]] + "已通过验证,不需要重复验证");
					currentPageIndex++;

				} while (currentPageIndex != unApproved.length);
				finish();

			} else {
				UIUtil.showMsg(mAppContext, "请选择图片");
			}
		}
	}

	/**
	 * 处理上一步
	 */
	private void doStepPrev() {
		UIUtil.showMsg(this, manager.toString());
		Log.v("yidianzc", manager.toString());
	}

	// --------------------拍照部分-------------------------------

	/**
	 * 处理拍照
	 */
	private void doTakePicture() {
		try {
			String phoneName = Build.MANUFACTURER;
			UIUtil.showMsg(mAppContext, phoneName);
			// The comparison is exact and case-sensitive against Build.MANUFACTURER.
			if (phoneName.equals("OPPO")) {
				// 由于OPPO的权限管理会弹出一个对话框，因此在调用拍照之前给个提示
				Toast toast = Toast.makeText(this, "一点租车将调用您手机的照相机, 请选择允许", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
			// No output Uri is supplied, so the camera app returns only a small bitmap in the
			// "data" extra, which handlePhoto reads.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(openCameraIntent, REQUEST_CAPTURE_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			// The retry button calls doTakePicture again, so the user can retry as many times as
			// they like.
			UIUtil.ShowAlertDlg(this, "一点租车", "打开相机失败,请重试", "重新打开", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 重新打开
					dialog.dismiss();
					doTakePicture();
				}
			}, "算了", null);
		}
	}

	/**
	 * 处理相册选择
	 */
	private void doPhotoGallery() {

		// 构造一个从图库选择图片的Intent
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_SELECT_IMAGE);
	}

	// 图片上传成功之后进行回调的函数
	@Deprecated
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers, JSONObject response, int flagRequest) {
		// flagRequest is used directly as the manager key, and the remote address is saved under
		// it.
		if (response.optInt("errno") == ResultObj.OK) {
			JSONArray content = response.optJSONArray("content");
			if (null != content && content.length() > 0) {
				String imgurl = content.optString(0);
				Log.v("yidianzc", "图片的服务器端地址：" + imgurl);
				UIUtil.showMsg(this, "图片的服务器端地址：" + imgurl, Toast.LENGTH_LONG);
				manager.find(flagRequest).setRemoteFileAddress(imgurl);
				manager.save(flagRequest);
			}

		} else {
			UIUtil.showMsg(this, "发生错误，错误信息是" + JsonUtil.tryToString(response, "errstr"));
		}
		return true;
	}

	@Deprecated
	@Override
	public boolean handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable,
			int flagRequest) {
		UIUtil.showMsg(this, "发生错误，错误信息 arg2:" + responseString + " 异常：" + throwable.toString());
		Log.v("yidianzc", "发生错误，错误信息 arg2:" + responseString + " 异常：" + throwable.toString());
		return true;
	}

	/**
	 * 处理选择照片 返回信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so the page keeps its previous photo.
		if (resultCode == RESULT_OK) {
			handlePhoto(requestCode, resultCode, data);
		}
	}

	/**
	 * 处理选择后的图片
	 */
	private void handlePhoto(int requestCode, int resultCode, Intent data) {
		String picPath = "";
		// 相册
		if (requestCode == REQUEST_SELECT_IMAGE) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			} else {
				photoUri = data.getData();
				if (photoUri == null) {
					Log.v("yidianzc", "photoUri == null");
					return;
				}
			}
			String[] projection = { MediaStore.Images.ImageColumns.DATA };
			// The gallery Uri is resolved to a file-system path through the DATA column of the
			// media provider.
			Cursor cursor = managedQuery(photoUri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(column_index);

				try {
					// The cursor is closed here only on SDK levels below 14. A parse error on the
					// SDK string is logged and ignored.
					if (Integer.parseInt(Build.VERSION.SDK) < 14) {
						cursor.close();
					}
				} catch (Exception e) {
					Log.e("yidianzc", "error:" + e);
				}
			}
		}
		// 照相
		else {
			// The timestamp name keeps each capture in a separate file inside the temp directory.
			File file = new File(Consts.getAppTempDir(this) + System.currentTimeMillis() + ".jpg");
			picPath = file.getAbsolutePath();

			try {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// The full capture is saved at JPEG quality 100. The smaller preview is made later
				// at JPG_QUALITY 20 and at most THM_PIC_MAX_WIDTH pixels wide.
				Bitmap calBitmap = ImageUtils.zoomBitmap(bitmap, 5);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				calBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				Log.i("yidianzc", "bitmap width : " + calBitmap.getWidth() + " height : " + calBitmap.getHeight() + " "
						+ file.length());
				bitmap.recycle();
				calBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 通知刷新相册
		if (picPath != null) {
			// The saved or picked path is handed to the media scanner before the preview is built.
			ImageUtils.scanPhoto(this, picPath);
			try {
				// 缩略图显示 start
				imgPath[currentPageIndex] = picPath;
				// The thumbnail gets its own name in the temp dir, so a camera capture, which already
				// lies there, is not overwritten. For example, <temp>/1700000000000.jpg maps to
				// <temp>/thm_1700000000000.jpg.
				String thmPicPath = Consts.getAppTempDir(this) + "thm_" + (new File(picPath).getName());
				File thmDestFile = new File(thmPicPath);

				// The thumbnail is used only for the on-screen preview. The entity stores the
				// full-size path.
				ImageUtils.createImageThumbnail(this, picPath, thmPicPath, THM_PIC_MAX_WIDTH, JPG_QUALITY);

				imageLoader.displayImage(Uri.fromFile(thmDestFile).toString(), ivPreview);
				Log.v("yidianzc", "picPath: " + picPath + "\nthmpath: " + thmPicPath);
				// Each pick adds a new entity of the current page's type through manager.add.
				// doStepNext later reads it back through manager.find.
				AuthInfoEntity entity = new AuthInfoEntity();
				entity.setCreatetime(System.currentTimeMillis());
				entity.setFileLocation(picPath);
				entity.setType(unApproved[currentPageIndex]);
				manager.add(entity);
				Log.i("yidianzc", entity.toString());
				// 缩略图显示 end
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			UIUtil.showMsg(this, "选择文件不正确!");
		}
		Log.i("yidianzc", currentPageIndex + " picPath" + picPath);
		Log.i("yidianzc", "imagePath = " + picPath);
		// This line assumes manager.find returns an entity for the current type.
		Log.i("yidianzc", "e " + manager.find(unApproved[currentPageIndex]).getFileLocation());
	}

	/**
	 * 上传文件
	 */
	private void uploadFile(final AuthInfoEntity e) throws FileNotFoundException {
		Log.i("yidianzc", e.getType() + "e " + e.getFileLocation());
		File mPhotoFile = new File(e.getFileLocation());
		// Missing or zero-length files are rejected before a request is built.
		if (!mPhotoFile.exists() || mPhotoFile.length() <= 0) {
			UIUtil.showMsg(this, "文件不存在");
			return;
		}

		String pathurl = Consts.getBaseURL(this) + "/client/http/member.php";

		RequestParams params = new RequestParams();
		params.add("item", "uploadfile");// 构造uploadfile对象

		// Passing a File makes the request a multipart upload under the field name "file".
		params.put("file", mPhotoFile);

		client.post(pathurl, params, new AppHttpResponseHandler(adapter, new HttpResponseCallBack() {

			@Override
			public boolean handleSuccess(int statusCode, Header[] headers, JSONObject jsonObject, int flagRequest) {
				// The errno is compared as the string "2000", and the first element of "content"
				// is taken as the uploaded image's URL.
				if (jsonObject.optString("errno").equals("2000")) {
					JSONArray imgArray = jsonObject.optJSONArray("content");
					String imgUrl = imgArray.optString(0);

					imgUrls[e.getType()] = imgUrl;
					isWaits[e.getType()] = true;
					Log.i("yidianzc", "imgUrl" + imgUrl);
					// Authorization is submitted after every successful upload, not once at the
					// end. Slots that are not filled yet are sent as null.
					authUser();
				} else {
					UIUtil.showMsg(mAppContext, "图片上传产生异常: " + jsonObject.optString("errstr"));
				}
				return true;
			}

			@Override
			public boolean handleFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable, int flagRequest) {
				UIUtil.showMsg(mAppContext, "图片上传产生异常: " + statusCode);
				return false;
			}
		}));
	}

	// 用于认证
	private void authUser() {
		String photo1 = imgUrls[0];
		String photo2 = imgUrls[1];
		String photo3 = imgUrls[2];
		String photo4 = imgUrls[3];
		LogUtil.v("yidianzc", "img url"+photo1);
		LogUtil.v("yidianzc", "img url"+photo2);
		LogUtil.v("yidianzc", "img url"+photo3);
		LogUtil.v("yidianzc", "img url"+photo4);
		String path = Consts.getBaseURL(mAppContext) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "newUpApprove");
		params.add("photo1", photo1);
		params.add("photo2", photo2);
		// imgUrls slots 2 and 3 are sent under the parameter names photo4 and photo5.
		params.add("photo4", photo3);
		params.add("photo5", photo4);
		// The submission is a GET. Only a non-"2000" errno produces a message, and success is
		// silent.
		client.get(path, params, new AppHttpResponseHandler(adapter, new HttpResponseCallBack() {

			@Override
			public boolean handleSuccess(int statusCode, Header[] headers, JSONObject jsonObject, int flagRequest) {
				try {
					if (!jsonObject.optString("errno", "").equals("2000")) {
						UIUtil.showMsg(mAppContext, "认证发生错误 : " + jsonObject.optString("errstr", ""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			public boolean handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable,
					int flagRequest) {
				LogUtil.v("yidianzc", "arg2 + " + responseString);
				return false;
			}
		}));
	}
}
