/*
 * Gets an image for the Unity side from the album or camera and returns a file path. Album picks
 * under code 1000 and camera shots under 2000 go to CropImageActivity, whose result under 3000 is
 * sent to Unity as OnPickImage. Picks under 8000 are compressed into the app's files directory and
 * reported through PlatformHelper as OnPickOrgImage. The static TMP_PATH and limitSize are set by
 * the pick methods and read again when the result arrives, so the most recent call decides both.
 */
package com.tortatix.wulin.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.qcloud.image.CropImageActivity;
import com.tortatix.wulin.qcloud.image.LubanEngine;
import com.tortatix.wulin.utils.RealPathFromUriUtils;
import com.wm.shh.wl.PlatformHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PickImageModule extends ModuleBase {

	private final String TAG = "WULIN_" + PickImageModule.class.getSimpleName();

	public static String TMP_PATH = "head.jpg";

	/**
	 * Stays -1 until pickOrgImage sets it; passed as the limit to LubanEngine.compressImage.
	 */
	public static long limitSize = -1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped, so nothing is reported back in that case.
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			switch (requestCode) {
				case 2000:
					// Reads the file the camera wrote rather than the intent data.
					filePath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + TMP_PATH;
					startCropImageActivity(filePath);
					break;
				case 1000:
					// getFilePath may return null, in which case the pick ends without a report.
					filePath = getFilePath(data.getData());
					if (filePath != null) {
						Log.e(TAG, "getFilePath = " + filePath);
						startCropImageActivity(filePath);
					}
					break;
				case 3000: // 本地剪裁好的文件路径返回
					String outPath = data.getStringExtra("crop_image");
					UnityPlayer.UnitySendMessage("Platform", "OnPickImage", outPath);
					Log.e(TAG, "OnPickImage");
					break;
				case 8000:
					filePath = getFilePath(data.getData());
					if (filePath != null) {
						Log.e(TAG, "getFilePath = " + filePath);
						String outImage = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + TMP_PATH;
						// Only a successful compression is reported; on failure nothing is sent.
						if (LubanEngine.compressImage(filePath,outImage,limitSize)){
							// 回调压缩后的图片路径
							onPickOrgImage(outImage);
						}
					}
					break;

			}
		}
	}

	// 启动截图界面
	private void startCropImageActivity(String filePath) {
		CropImageActivity.startActivity(activity, filePath, 3000);
	}

	@SuppressLint("SdCardPath")
	public void saveBitmap(Bitmap bitmap) {
		Log.e("--------", "保存图片" + activity.getFilesDir().getAbsolutePath());
		File f = new File(activity.getFilesDir().getAbsolutePath(), TMP_PATH);
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			if (mBitmap != bitmap) {
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
			}
			Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the MediaStore DATA column of the first row, or null when the query yields no row or
	 * no cursor.
	 */
	public String getImagePath(Uri uri) {
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(uri,filePathColumn, null, null, null);
		String picturePath;
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex); // 获取图片路径
		} else {
			picturePath = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return picturePath;
	}

	public String getFilePath(Uri uri) {

		return RealPathFromUriUtils.getPath(activity,uri);
	}
	/**
	 * Reads column 1 of the first row of a query with no projection, so which column that is
	 * depends on the provider.
	 */
	private String getFilePathByUri(Uri uri) throws FileNotFoundException {

		Cursor cur = activity.getContentResolver().query(uri, null, null, null , null );
		cur.moveToFirst();
		return cur.getString(1);
	}

	public void pickOrgImage(String name,long limitSize){
		TMP_PATH = name + ".jpg";
		PickImageModule.limitSize=limitSize;
		startAlbum(8000);
	}

	public void pickImage(String name) {
		TMP_PATH = name + ".jpg";
		startAlbum(1000);
	}

	/**
	 * Tries ACTION_GET_CONTENT first and falls back to ACTION_PICK on the external image store
	 * when no app handles it; a second failure is only printed.
	 */
	public void startAlbum(int requestCode){
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

			try {
				Intent intent = new Intent(Intent.ACTION_PICK,
						null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, requestCode);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 启动系统拍照
	public void startCapture() {
		// EXTRA_OUTPUT makes the camera write the full image to TMP_PATH, and code 2000 then sends
		// it to cropping. The camera reaches the private file through the app's FileProvider.
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动系统相机
			// 把我们的图像设置为输出
			File output = new File(activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/", TMP_PATH);
			// The authority must match a FileProvider declared for this package, or getUriForFile
			// throws and the catch below only prints it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", output));
			// Lets the camera app write to the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, 2000);// 设置截图启动标志
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 回调原图模式的图片地址
	private void onPickOrgImage(String filePath) {
		Log.e(TAG, "OnPickOrgImage");
		JSONObject args = new JSONObject();
		try {
			args.put("path" ,filePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The path travels in a JSON object under the key path.
		PlatformHelper.getInstance().OnInvokeCallBackByNotification("OnPickOrgImage", args);
	}
}
