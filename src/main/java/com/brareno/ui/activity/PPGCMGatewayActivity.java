/*
 * Handles the tap on a push notification. It counts the push as opened, copies the message fields
 * from the intent extras into fields, and, when the launch comes from a notification tap, acts on
 * the message type before finishing. doAction reads those fields, so they must be filled in
 * onCreate first. screenOn and startOffTimer hold a wake lock for a fixed time, and callFinish
 * stops the timer and releases the lock on every exit path through it.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PPGCMGatewayActivity extends Activity {
	private static final String EXECUTE_TYPE_FIGHT = "fight";
	private static final String EXECUTE_TYPE_ALARM = "alarm";
	/**
	 * Read from the "gcm_type" extra; doAction picks its behavior by this value, and null matches
	 * no branch.
	 */
	public enum MSGTYPE {
		AD,  // AD 노티메시지
		GAME, // 게임가기 노티메시지
		GIFT, // 선물발송을 위한 노티메시지
		FIGHT,
		ALARM        
	}

	private MSGTYPE msgType;
	/**
	 * Held between screenOn and screenOff; null while not held.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private Handler mHandler = null;
	private String strTitle = null;
	private String strContent = null;
	private String strUrl = null;
	private String strExtraInfo = "";
	private String bgTopImageUrl = "";
	private String bgBottomImageUrl = "";
	private String bgTopImagePath = "";
	private String bgBottomImagePath = "";
	private int bgColor = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises ResourceUtil only when getResource returns null, so later launches reuse it.
		if(ResourceUtil.getResource() == null) {
			ResourceUtil.init(getApplicationContext());
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
        // Full screen with no title, shown over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		// With no extras there is nothing to act on, so the activity closes at once.
		if (bundle == null) {
			PPLog.e("pplus_gcm", "message is malformed.");
			callFinish();
			return;
		}
		
		PPLog.e("PPGcmGatewayActivity call!!!!!");
		String sendId = bundle.getString("send_id");
		if(sendId != null)
		{
			PP ppSdk = PPImpl.getInstanceIfValid();
			if(ppSdk != null)
			{
				String foregroundSendId = PPDataCacheManager.getString("FOREGROUND_SEND_ID", "");
				// A send_id equal to the stored FOREGROUND_SEND_ID is not counted, and that marker
				// is reset to "" so it matches only once. Without a valid SDK instance, the id is
				// stored under RETRY_SEND_ID.
				if(!foregroundSendId.equals(sendId)) {
					ppSdk.sendPushOpenCount(sendId);	
				} else {
					PPDataCacheManager.putString("FOREGROUND_SEND_ID", "");
					PPLog.e("PPGcmGatewayAcitivty, send_id from foreground");
				}
			}
			else
			{
				PPLog.e("ppSdk is null");
				PPDataCacheManager.putString("RETRY_SEND_ID", sendId);
			}
		}
		
		// The extra must hold a MSGTYPE; any other type throws ClassCastException here, outside
		// the try below.
		msgType = (MSGTYPE)bundle.get("gcm_type");
		strTitle = intent.getExtras().getString("gcm_title");
		strContent = intent.getExtras().getString("gcm_content");

		// strUrl stays null when the extra is missing or empty.
		if (!TextUtils.isEmpty(intent.getExtras().getString("gcm_url"))) {
			strUrl = intent.getExtras().getString("gcm_url");
		}
		strExtraInfo = intent.getExtras().getString("extra_info");
		bgTopImageUrl = intent.getExtras().getString("gcm_bg_top_img_url");
		bgBottomImageUrl = intent.getExtras().getString("gcm_bg_bottom_img_url");
		bgTopImagePath = intent.getExtras().getString("gcm_bg_top_img_path");
		bgBottomImagePath = intent.getExtras().getString("gcm_bg_bottom_img_path");
		// getInt returns 0 when the extra is absent.
		bgColor = intent.getExtras().getInt("gcm_bg_color");
		try{	
			// Log 정보 확인
			if(PPCore.isLoggable(LogLevel.DEBUG)|| PPLog.checkForcedDebugMode())
			{
				PPLog.d("pplus_gcm", "msgType: " + msgType.name());
				PPLog.d("pplus_gcm", "strTitle: " + strTitle);
				PPLog.d("pplus_gcm", "strContent: " + strContent);
				PPLog.d("pplus_gcm", "sendId: " + sendId);
				if (!TextUtils.isEmpty(strUrl)) {
					PPLog.d("pplus_gcm", "strUrl: " + strUrl);
				}
			}
		}catch (Exception e) {
			PPLog.e("pplus_gcm", e.getMessage());
			callFinish();
			return;
		}		
		
		
		// 노티메시지 팝업 후 호출
		if (intent.getBooleanExtra("gcm_noti", false)) {
			doAction();
			callFinish();
		}
		// GCM으로 바로 온 경우.
		else if (intent.getBooleanExtra("gcm_gcm", false)) {
			PPLog.e("pplus_gcm", "not reachable... ");
			onBackPressed();
		}
		else {
			callFinish();
		}
	}

	private void doAction() {
        // AD opens strUrl in a viewer. GIFT relaunches this app with CLEAR_TOP. FIGHT and ALARM do
        // the same but add execute_type and extra_info.
        if (msgType == MSGTYPE.AD) {
            if (!TextUtils.isEmpty(strUrl)) {
                openUrl(this, strUrl);
            } else {
                Log.v("pplus", "GCM: URL is null ");
            }
        } else if (msgType == MSGTYPE.GAME) {
            // strUrl의 패키지가 설치되어 있으면 실행, 아니면 현재 게임으로 돌아감
            PackageManager pm = getApplication().getPackageManager();
            // Here strUrl holds a package name; that app is launched if installed, otherwise this
            // app is relaunched.
            if (!TextUtils.isEmpty(strUrl) && UIHelper.isPackageExists(this, strUrl)) {
                Intent intent = pm.getLaunchIntentForPackage(strUrl);
                startActivity(intent);
            } else {
                Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (msgType == MSGTYPE.GIFT) {
            // 게임으로 돌아감
            PackageManager pm = getApplication().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if (msgType == MSGTYPE.FIGHT) {
			PackageManager pm = getApplication().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
			intent.putExtra("execute_type", EXECUTE_TYPE_FIGHT);
			intent.putExtra("extra_info", strExtraInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With CLEAR_TOP and SINGLE_TOP, an existing launch activity in the task comes to the
			// front, activities above it are removed, and it receives the intent through
			// onNewIntent instead of being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}else if (msgType == MSGTYPE.ALARM) {
			PackageManager pm = getApplication().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
			intent.putExtra("execute_type", EXECUTE_TYPE_ALARM);
			intent.putExtra("extra_info", strExtraInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
    }
	
	private void wakeUpDevice(Context context) {
    	PPLog.v("pplus_gcm", "GCM: Wake Up Device");    	
    	// The wake lock is taken only when the manifest declares WAKE_LOCK; otherwise the call
    	// only logs.
    	if (UIHelper.checkManifestPermission(context, "android.permission.WAKE_LOCK")){
    		// 강제로 화면 on!
    		screenOn();
    		// 10초 후 off! 하기 위한 Timer 기능
    		startOffTimer();
    	} 
    	else{
    		PPLog.v("pplus_gcm", "GCM: check 'WAKE_LOCK' permission on AndroidManifest.xml");
    	}
	}
	
	private void callFinish() {
		// 10초 간 Wake Up 기능 중지.
		stopOffTimer();
		// Releases any wake lock before finishing, so closing does not leave the screen held on.
		screenOff();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen before closing, so the app is not brought forward.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startActivity(startMain);

		callFinish();
	}

	private void openUrl(Context context, String url) {
		if (url == null || url.trim().length() < 1) {
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the context may not be an activity; when no app can
			// handle the URL, the error is only logged and onCreate's callFinish still closes the
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			PPLog.e("pplus_gcm", "Intent.ActionView can't address ... " + url, e);
		}
	}

	private void startOffTimer() {
		if(mHandler == null)
			mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				screenOff();
			}
		}, 10000L); // 10초 후에 작동,
	}

	// TIMER 초기화 (stop)
	private void stopOffTimer() {
		if(mHandler != null)
			mHandler.removeMessages(0);
	}

	// 스크린 ON
	private void screenOn() {
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; acquire sets no timeout,
		// so the lock is held until screenOff.
		mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"MYPOP");
		mWakeLock.acquire();
	}

	private void screenOff() {
		// The null check and reset make repeated calls harmless and prevent a second release.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
    private void loadImage(ImageView imgView, String imgPath) {
        // "R.drawable.icon" becomes "icon" by dropping the 11-character prefix, and "assets/a.png"
        // becomes "a.png" by dropping 7; a path with any other prefix leaves the view unchanged.
        // An unknown drawable name resolves to id 0.
        if (imgPath.startsWith("R.drawable.")) { // to handle R.drawable.xxx.png
            String resIdStr = imgPath.substring(11);
    	    Context ctx = getApplicationContext();
    	    int resId = ctx.getResources().getIdentifier(resIdStr, "drawable", getPackageName());
            imgView.setImageResource(resId);
        }
        else if (imgPath.startsWith("assets/")) { // to handle assets/xxx.png
        	String resIdStr = imgPath.substring(7);
        	InputStream is = null;
			try {
				is = getAssets().open(resIdStr);
				imgView.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeStream(is)));
			} catch (IOException e) {
				e.printStackTrace();
			}            
        }

    } 
    
    private boolean isAppForeground(final Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		final String packageName = context.getPackageName();
		// On API 21 and above, scans the running processes for a foreground process named after
		// this package; below that, compares the package of the top activity in the most recent
		// task.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			if (procInfos == null)
				return false;
			for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (packageName.equals(processInfo.processName)) {
						return true;
					}
				}
			}
			return false;
		}
		else {
			List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
			return packageName.equals(appProcesses.get(0).topActivity.getPackageName());
		}
	}

}
