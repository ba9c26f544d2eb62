/*
 * Runs Android runtime permission requests for the host activity and reports one combined result
 * per request. requestPermissions asks only for permissions not yet held, under a fresh request
 * code mapped to a PermissionCallbackInfo. onRequestPermissionsResult rechecks each one and either
 * counts it at once or, when the user must go to a system settings screen, shows a dialog that can
 * open that screen under a second code kept in resultCallbackMap; onActivityResult rechecks on
 * return. Every count goes through executePermissonCallbackByPermissionCallbackInfoID, which fires
 * the callback once all are counted.
 */
package com.tortatix.wulin.module;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.pelnotec.twwl.R;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.wxapi.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionModule extends ModuleBase{

	private final String TAG ="WULIN_" + PermissionModule.class.getSimpleName();

	/**
	 * Bases for settings-screen request codes; generateResultRequestCode adds a counter modulo
	 * REQUEST_CODE_DELTA, so each base owns a block of 1000 codes, e.g. 6000 through 6999 for
	 * write-settings.
	 */
	public static final int WRITE_SETTING_REQUEST_CODE = 6000;
	public static final int DRAW_OVERLAY_REQUEST_CODE = 5000;
	public static final int APPLICATION_DETAILS_SETTING_CODE = 7000;

	private static final int MY_PERMISSION_REQUEST_CODE = 0;

	// 结果请求码的序号按此取模
	public static final int REQUEST_CODE_DELTA = 1000;

	private int permissionCallbackID = 0;
	private int resultCallbackID = 0;
	private Map<Integer,PermissionCallbackInfo> permissionCallbackMap = new HashMap<>();//(requestCode)请求码 (info)回调信息
	private Map<Integer,ResultCallbackInfo> resultCallbackMap = new HashMap<>();// 现在只用于找到requestCode 和 权限的映射 以便我们恢复时检查执行的权限是否被赋予



	/**
	 * Receives true only if every permission counted for the request came back granted.
	 */
	public static interface PermissionCallBack{
		void onComplete(boolean granted);
	}


	/**
	 * Counts one permission result: granted is ANDed into the running value, and once the count
	 * reaches the size of the request's list the callback fires and the entry is removed. E.g. two
	 * permissions, first granted, second denied: after the second call granted is false and
	 * onComplete(false) runs. Unknown or finished IDs are ignored.
	 */
	public void executePermissonCallbackByPermissionCallbackInfoID(int permissionCallbackInfoID, boolean granted){
		PermissionCallbackInfo info = permissionCallbackMap.get(permissionCallbackInfoID);
		if (info == null)
			return;

		info.alreadCallbackCount ++;
		info.granted &=granted;
		if (info.alreadCallbackCount >= info.permissions.size()) {
			info.callback.onComplete(info.granted);
			permissionCallbackMap.remove(permissionCallbackInfoID);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d(TAG,"onRequestPermissionsResult" + " requestCode:" + requestCode + " permissions:" + permissions.length + " grantResults:" + grantResults.length);
		// On these early exits the pending entry stays in permissionCallbackMap and its callback
		// is not called.
		if (isLessThanAndroid23() || permissions.length == 0 || grantResults.length != permissions.length)
			return;

		PermissionCallbackInfo info = permissionCallbackMap.get(requestCode);
		if(info == null) {
			Log.e(TAG,"onRequestPermissionsResult" + " wrong requestCode");
			return;
		}

		// Each permission is rechecked with checkPermission instead of reading grantResults, so
		// the two special settings permissions are judged by their settings state.
		for (int i=0; i < info.permissions.size(); i++) {
			final String permission = info.permissions.get(i);
			final boolean granted = checkPermission(permission);
			Log.d(TAG, "onRequestPermissionsResult permission:" + permission + " granted:" + granted);

			if (!granted) {

				// Only logged; the branch is chosen by canShowRequestPermissionDialog.
				final boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

				Log.d(TAG, permission + " shouldShowRequestPermissionRationale: " + shouldShowRequestPermissionRationale);

				if (canShowRequestPermissionDialog(granted, permission)) {

					// Tips line up with info.permissions by index because filterPermssions built
					// both lists together. The positive button opens a settings screen and the
					// permission is counted later in onActivityResult; the negative button counts
					// it now as denied.
					showRequestPermissionDialog(info.tips.get(i), new Util.CommonCallBack() {
						@Override
						public void onComplete() {
							startRequestPermissionActivity(permission, info);
						}
					}, new Util.CommonCallBack() {
						@Override
						public void onComplete() {
							executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
						}
					});
				} else {
					executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
				}
			} else {
				executePermissonCallbackByPermissionCallbackInfoID(requestCode, granted);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not used; the permission is rechecked directly because the settings screen
		// is what changes it.
		super.onActivityResult(requestCode, resultCode, data);

		ResultCallbackInfo resultInfo = resultCallbackMap.get(requestCode);
		if (resultInfo != null) {
			final boolean granted = checkPermission(resultInfo.permission);
			Log.d(TAG, "onActivityResult permission:" + resultInfo.permission + " granted:" + granted);
			// Codes from other sources find no entry and are ignored; the entry is removed only
			// after counting.
			executePermissonCallbackByPermissionCallbackInfoID(resultInfo.permissionCallbackInfo.id, granted);
			resultCallbackMap.remove(requestCode);
		}
	}


	public boolean isLessThanAndroid23(){
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}
	/**
	 * Below API 23 runtime permissions do not exist, so granted is returned. Apps targeting 23 or
	 * later use the plain context check with this process's pid and uid; older targets go through
	 * PermissionChecker.
	 */
	protected int checkSelfPermission(String permission) {
		if (permission == null) {
			throw new IllegalArgumentException("permission is null");
		}
		if (isLessThanAndroid23()) {
			return PackageManager.PERMISSION_GRANTED;
		} else {
			 if(activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
				return activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
			}else{
				return PermissionChecker.checkSelfPermission(activity, permission);
			}
		}
	}
	/**
	 * WRITE_SETTINGS and SYSTEM_ALERT_WINDOW are granted on system settings screens rather than by
	 * the runtime dialog, so on API 23+ their settings state is read. A null permission throws
	 * NullPointerException from equals before checkSelfPermission's own null check.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkPermission(String permission) {
		// 针对头两个权限的特殊处理
		if (permission.equals("android.permission.WRITE_SETTINGS") && !isLessThanAndroid23()) {
			return Settings.System.canWrite(activity);
		} else if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW") && !isLessThanAndroid23()) {
			return Settings.canDrawOverlays(activity);
		} else {
			// 除去这两个权限，其他的权限由 checkSelfPermission 检查
			return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * True for an empty array; stops at the first permission not held.
	 */
	public boolean checkPermissions(String[] permissions){
		if (permissions == null){
			throw new IllegalArgumentException("permissions is null");
		}

		for (String permission : permissions) {
			if (!checkPermission(permission)) {
				return false;
			}
		}

		return true;
	}



	/**
	 * 生成权限请求码，超出16位时从头计数
	 * @return 新的请求码
     */
	private int generatePermiesionRequestCode(){
		// The tag is always 0, so the test only asks whether the counter has bits above 0xFFFF.
		// The counter resets only after passing 0xFFFF, so returned codes run 1, 2, ... up to
		// 65536 and then restart at 1.
		int permissionCallbackIDTag = 0;
		int mask = 0xFFFF;

		if (((permissionCallbackIDTag + permissionCallbackID) & ~mask) != 0)
		{
			permissionCallbackID = 0;
		}

		permissionCallbackID++;
		permissionCallbackIDTag = permissionCallbackIDTag + permissionCallbackID;

		return permissionCallbackIDTag;
	}
	/**
	 * Returns the base tag plus the counter modulo 1000, e.g. base 7000 with the counter raised to
	 * 1234 gives 7234, and the 1000th call gives 7000 itself. Codes repeat every 1000 calls, and a
	 * repeated code replaces a pending entry in resultCallbackMap.
	 */
	private int generateResultRequestCode(int resultTag){
		int tag = resultTag;
		if (resultCallbackID ==  Integer.MAX_VALUE){
			tag = 0;
		}

		resultCallbackID = resultCallbackID + 1;
		tag = tag + resultCallbackID % REQUEST_CODE_DELTA;
		return tag;
	}

	public void requestPermission(String permission ,String tip ,final PermissionCallBack callback){//你想要申请的权限，申请原因。 PermissionCallBack 权限申请结果回调
		requestPermissions(new String[]{permission},new String[] {tip}, callback);
	}

	public void requestPermissions(String[] permissions,String[] tips, final PermissionCallBack callback){//你想要申请的权限，申请原因。 PermissionCallBack 权限申请结果回调
		List<String> permissionsNotGranted = new ArrayList<>();
		List<String> tipsDetail = new ArrayList<>();
		Log.d(TAG,"checkPermission permission:" + permissions);


		// None of the three early returns below calls the callback, including the one where every
		// permission is already held.
		if (isLessThanAndroid23()){ //安卓版本小于6.0，无需申请
			Log.d(TAG,"requestPermissions Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
			return;
		}

		if (permissions == null || permissions.length <= 0) {
			Log.d(TAG, "permissions are null or empty");
			return;
		}
		if (checkPermissions(permissions)) {
			Log.d(TAG, "all permissions are granted");
			return;
		}

		int requestCode = generatePermiesionRequestCode();

		PermissionCallBack permissionCallBack = callback;
		// A no-op replaces a null callback so counting can call onComplete unconditionally.
		if (permissionCallBack == null) {
			permissionCallBack = new PermissionCallBack() {
				@Override
				public void onComplete(boolean granted) {

				}
			};
		}

		String[] tipsStr = tips;
		// A null tips array gives every permission an empty tip; otherwise it must be at least as
		// long as permissions, since filterPermssions indexes both in step.
		if (tipsStr == null) {
			tipsStr = new String[permissions.length];
		}

		filterPermssions(permissions,tipsStr,permissionsNotGranted,tipsDetail);

		// The entry is stored before the system request so onRequestPermissionsResult can find it
		// by this code; only the permissions still missing are requested and counted.
		permissionCallbackMap.put(requestCode, new PermissionCallbackInfo(requestCode, permissionsNotGranted, permissionCallBack, tipsDetail));
		ActivityCompat.requestPermissions(activity, permissionsNotGranted.toArray(new String[permissionsNotGranted.size()])//请求的权限列表
				, requestCode);
	}

	/**
	 * Fills the two output lists in step, keeping a permission and its tip (null becomes empty)
	 * only when it is not held yet, so their indexes stay aligned.
	 */
	private void filterPermssions(String[] permissions,String[] tips,List<String> permissionsNotGranted,List<String> tipsDetail){
		for (int i = 0; i < permissions.length; i++) {


			String permission = permissions[i];
			if (!checkPermission(permission)) {
				permissionsNotGranted.add(permission);
				String tipss = tips[i];
				if (tipss == null) tipss = "";
				tipsDetail.add(tipss);
			}

		}
	}

	public boolean canShowRequestPermissionDialog(boolean granted,final String permission){
		// 当 granted false 时需要去弹窗提醒用户去设置面板赋权限，这种情况分为两种
		// 第一种是系统权限 WRITE_SETTINGS，SYSTEM_ALERT_WINDOW,我们需要用户打开系统设置界面，设置白名单
		// 第二种是一般权限，需要区分不再提醒这种情况，当shouldShowRequestPermissionRationale= false 且permission request 失败
		// 这两种情况下我们会给用户一下预期，提供一个按钮，点击之后打开系统的设置界面，并把在resultCallbackMap 把requestCode，permission，permissionCallBackID存进去，当我们
		// 从设置界面回到unity时，就可以知道用户有没有赋权限，当然这种情况下允许没有赋权限 我们不关闭游戏，仅仅给用户一个提示
		return !granted && ("android.permission.WRITE_SETTINGS".equals(permission) || "android.permission.SYSTEM_ALERT_WINDOW".equals(permission) || isUserSelectDontAskAgainOption(permission));
	}

	/**
	 * Also false for a permission never requested, so the answer is only meaningful after a
	 * denial.
	 */
	public boolean isUserSelectDontAskAgainOption(final String permission){
		return ! ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	/**
	 * The two special permissions open their own settings screens; any other permission opens the
	 * app details screen only when no rationale is to be shown, and otherwise no screen is
	 * launched.
	 */
	private void startRequestPermissionActivity(final String permission, PermissionCallbackInfo info) {

		if ("android.permission.WRITE_SETTINGS".equals(permission)) {
			startWriteSettingPermissionActivity(permission,info);
			return;
		}else if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
			startDrawOverlayPermissionActivity(permission,info);
			return;
		}


		final boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
		if (!shouldShowRequestPermissionRationale) {
			startApplicationDetailsSettingActivity(permission,info);
		}
	}
	/**
	 * The mapping is recorded before launching so onActivityResult can find it by the same code.
	 */
	private void startPermissionActivityForResult(Intent intent,int resultRequstCode, String permission,PermissionCallbackInfo info){
		resultCallbackMap.put(resultRequstCode, new ResultCallbackInfo(resultRequstCode, permission, info));
		activity.startActivityForResult(intent, resultRequstCode);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void startWriteSettingPermissionActivity(String permission,PermissionCallbackInfo info){
		if (isLessThanAndroid23()) {
			return ;
		}
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));//直接打开本app的设置项

		int resultRequstCode = generateResultRequestCode(WRITE_SETTING_REQUEST_CODE);
		startPermissionActivityForResult(intent,resultRequstCode,permission,info);

	}

	@TargetApi(Build.VERSION_CODES.M)
	private void startDrawOverlayPermissionActivity(String permission,PermissionCallbackInfo info){
		if (isLessThanAndroid23()) {
			return ;
		}
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));

		int resultRequstCode = generateResultRequestCode(DRAW_OVERLAY_REQUEST_CODE);
		startPermissionActivityForResult(intent,resultRequstCode,permission,info);
	}
	private void startApplicationDetailsSettingActivity(String permission,PermissionCallbackInfo info){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		// NO_HISTORY keeps the details screen out of the task's history once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		int resultRequstCode = generateResultRequestCode(APPLICATION_DETAILS_SETTING_CODE);
		startPermissionActivityForResult(intent,resultRequstCode,permission,info);
	}



	/**
	 * The dialog is not cancelable, so it closes only through a button, and each button runs
	 * exactly one of the two callbacks; a null or empty tip falls back to a default string
	 * resource.
	 */
	public void showRequestPermissionDialog(String tip,final Util.CommonCallBack posCallback,final Util.CommonCallBack negCallback){

		String title = tip;
		if (title == null || title.equals("")){
			title =  activity.getResources().getString( R.string.wl_request_permission_common);
		}

		Log.d(TAG,"UnityPlayerActivity.onRequestPermissionsResult tip:"+title);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.wl_request_permission_title);
		builder.setMessage(title);
		builder.setCancelable(false);//对话框以外区域不关闭
		builder.setPositiveButton(R.string.wl_permission_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				posCallback.onComplete();
			}
		});
		builder.setNegativeButton(R.string.wl_permission_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				negCallback.onComplete();
			}
		});
		builder.show();
	}


	/**
	 * Ties a settings-screen request code to the permission being checked and the request it
	 * counts toward.
	 */
	class ResultCallbackInfo {
		int id = 0;
		public String permission;
		public PermissionCallbackInfo permissionCallbackInfo;
		public ResultCallbackInfo(int id, String permission, PermissionCallbackInfo permissionCallbackInfo) {
			this.id = id;
			this.permission = permission;
			this.permissionCallbackInfo = permissionCallbackInfo;
		}
	 }
    /**
     * Running state of one runtime request: granted starts true and is ANDed with each result,
     * alreadCallbackCount counts results, and permissions holds only those not held at request
     * time, with tips at the same indexes.
     */
    class PermissionCallbackInfo {
		int id = 0;
		public boolean granted = true;
		public int alreadCallbackCount = 0;
		public List<String> permissions; // 用于找出哪些权限被拒绝了
		public PermissionCallBack callback;
		public List<String> tips;

		public PermissionCallbackInfo(int id,List<String> permissions,PermissionCallBack callback,List<String> tips){
			this.id = id;
			this.permissions = permissions;
			this.callback = callback;
			this.tips = tips;
		}
	}

}
