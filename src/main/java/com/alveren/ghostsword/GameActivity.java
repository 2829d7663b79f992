/*
 * Hosts the native game engine and bridges it to Android. Native code calls the static methods,
 * which post messages to GameActivityHandler so the work runs on the main thread, and results go
 * back through the native methods. At launch it runs the daily login check: it saves a UserLogin
 * object to the Parse server and uses the server's creation time to decide whether a new day's
 * award is due. That result goes to native awardCrystal, while the counter and timestamp stay in
 * fields until the handler's AWARD_CLAIMED case writes them to preferences. The static _instance
 * and _handler are set in onCreate, so the static bridges depend on onCreate having run.
 */
package com.alveren.ghostsword;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.alveren.ghostsword.Util.DeviceInformation;
import com.alveren.ghostsword.Util.ShareFileUtil;
import com.alveren.ghostsword.Util.ShareUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameActivity extends NativeActivity {

    /**
     * Created in onCreate. Every static bridge below dereferences it.
     */
    private static GameActivityHandler _handler;
    private static GameActivity _instance;	
		
	public String _searchDir, _strRankResult;
	
	/**
	 * A single worker thread, so queued dump uploads run one at a time. It is shut down in
	 * onDestroy.
	 */
	public final ExecutorService _pool = Executors.newSingleThreadExecutor();
	
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	private int awardFreeCoins;
	/**
	 * Position in the 1–7 login cycle worked out by the latest login check. It is saved to
	 * preferences only when AWARD_CLAIMED is handled.
	 */
	public int _nLoginCounter;
	/**
	 * Server creation time in ms of the latest login record. RankUtil also uses it as the centre
	 * of its recent-ranking window.
	 */
	public long _loginTimestamp;
	
	private static final int COVER = 0;
	private static final int MAINMENU = 1;
	private static final int PAUSE = 2;
	private static final int WIN = 3;	
	private static final int LOADING = 4;
	private static final int HIDE = 5;
	
	public ProgressBar progressBar;
	
	static {
		// Runs when the class is first loaded, so the native library is present before any native
		// method here is called.
		System.loadLibrary("cocos2dcpp");
	}
	
	public GameActivity() {
		
	}
	
	public static GameActivity getinstance() {
		return _instance;
	}
   
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any native callback reaches the static bridges, which read _instance
        // and _handler.
        _instance = this;
        _handler = new GameActivityHandler(this);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    DeviceInformation.getDeviceInformation(this);
	    login();

	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    	getWindow().getDecorView().setSystemUiVisibility(
	    			View.SYSTEM_UI_FLAG_LOW_PROFILE);
	    }
	    
	    ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(GameActivityHandler.CLOSE_INTERSTITIAL);
    }
    
	@Override
	protected void onDestroy() {
		// The bar was added straight to the WindowManager in setupLayoutParams, so it has to be
		// removed before the activity's window goes away.
		if (progressBar != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(progressBar);
		}
		_pool.shutdown();
		super.onDestroy();		
	}
	
	/**
	 * Arms one AlarmReceiver broadcast 23 h 50 min from now: 23*3600*1000 + 50*60*1000 =
	 * 85,800,000 ms. The same request code and intent give the same PendingIntent, so calling this
	 * again replaces the earlier alarm.
	 */
	protected void registerNotification(){
	  	 AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	     PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);	     
	     Calendar c = Calendar.getInstance();
         am.set(AlarmManager.RTC_WAKEUP,
        		 c.getTimeInMillis() + 23 * 3600 * 1000L + 50 * 60 * 1000L, pi);
       
	}
	   
	@Override   
	public void onWindowFocusChanged(boolean hasFocus){
	    // The native engine is told about the focus change before the framework handles it.
	    nativeOnWindowFocusChanged(hasFocus);
	    super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * The stored timestamp stays 0 until an award is claimed, and that case takes the first-login
	 * path. That path makes a new id, uploads it and awards day 1. Any other stored timestamp
	 * makes getLoginAward compare server time against the last claim.
	 */
	private void login() {
		SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
		String strUserServerId = settings.getString("UserServerId", "");
		long timestamp = settings.getLong("LastLoginTimestamp", 0);		
		
		if(timestamp == 0){
			Editor editor = settings.edit();
			// A random UUID joined to the device id with "-". The id is committed synchronously,
			// so RankUtil can read it from the same preferences later.
			strUserServerId = UUID.randomUUID().toString() + "-" + DeviceInformation.getDeviceId();
			editor.putString("UserServerId", strUserServerId);
			editor.commit();
			ParseObject userLogin = new ParseObject("UserLogin");
		    userLogin.put("UserId", strUserServerId);
		    userLogin.put("Locale", getLocaleCountry());
		    // Saving and then fetching gives the server's createdAt, so the day boundary comes
		    // from server time rather than the device clock.
		    userLogin.saveInBackground(new SaveCallback() {
		      public void done(ParseException saveError) { 
		        if (saveError==null) {
		          userLogin.fetchInBackground(new GetCallback<ParseObject>() {
		            public void done(ParseObject object, ParseException e) {
		                if(e==null && object != null) {		                	
		                	_loginTimestamp = object.getCreatedAt().getTime();
		                	_nLoginCounter = 1;
		                	// Day 1 of the cycle. The counter and timestamp stay in memory until
		                	// native code calls awardClaimed.
		                	awardCrystal(_nLoginCounter, isWeekend(object.getCreatedAt()));
		                }
		            }
		          });  
		        }
		      }
		    });
		} else {
			getLoginAward(strUserServerId, timestamp);
		}
	}
	
	/**
	 * Calendar.getInstance uses the device's default time zone, so the weekend test follows local
	 * time.
	 */
	private boolean isWeekend(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int nDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return  nDayOfWeek == Calendar.SATURDAY || nDayOfWeek == Calendar.SUNDAY;
	}
	
	/**
	 * Returns "" when no default locale exists. The country code itself may also be empty.
	 */
	private String getLocaleCountry(){
		Locale locale = Locale.getDefault();
		String strCountry = "";
		if (locale != null) {
			strCountry = locale.getCountry();
        }
		return strCountry;
	}
	
	/**
	 * Every later launch saves a new UserLogin row and fetches it, so the server's createdAt for
	 * this launch can be compared with the last claimed login.
	 */
	private void getLoginAward(final String strUserServerId, final long lastLoginTimestamp) {		
		ParseObject userLogin = new ParseObject("UserLogin");
		userLogin.put("UserId", strUserServerId);
		userLogin.put("Locale", getLocaleCountry());
		userLogin.saveInBackground(new SaveCallback() {
			public void done(ParseException saveError) { 
				userLogin.fetchInBackground(new GetCallback<ParseObject>() {
					public void done(ParseObject object, ParseException e){
						if(e==null && object != null) {	
							Date date = object.getCreatedAt();
                        	// Seconds between this login's server time and the last claimed login.
                        	// For example, a claim at 08:00 and a launch at 07:30 the next day
                        	// gives 84,600 s. That is more than 23*3600 = 82,800, so an award is
                        	// due.
                        	long interval = (date.getTime() - lastLoginTimestamp) / 1000;							
                        	if(interval > 23 * 3600) {	                        		                        	
                        		getAwardCrystal(date);                                      
		                    } else {
		                    	_loginTimestamp = date.getTime();
		                    	// Passes -1 instead of a day number and leaves _nLoginCounter as
		                    	// it was. Only the timestamp moves to this login.
		                    	awardCrystal(-1, isWeekend(date));
		                    }		                    		                    		                    	
                        }
                    }						
                });
            }
		});
	}

	/**
	 * Advances the saved counter through 1..7. For example, 0 becomes 1, 3 becomes 4, and 7
	 * becomes 1.
	 */
	private void getAwardCrystal(final Date date) {
		SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
		_loginTimestamp = date.getTime();
		_nLoginCounter = settings.getInt("LoginCounter", 0);
		if(_nLoginCounter < 7) {
			_nLoginCounter ++;
		} else {
			_nLoginCounter = 1;
		}
		awardCrystal(_nLoginCounter, isWeekend(date));
	}		
	
	
    /**
     * Creates the bar only once, added invisibly to the window. Later calls reuse it.
     */
    public void setupLoadingProgressBar() {
		if (progressBar == null) {
			progressBar = new ProgressBar(this);
			setupLayoutParams(progressBar, Gravity.CENTER);
		}
	}
    
    /**
     * Returns "" if the package info cannot be found.
     */
    public String getAppVersion(){
        String version = "";
        try {   
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if(info != null) version = info.versionName;
        } catch (NameNotFoundException e) {   
            e.printStackTrace();   
        }
        return version;
    }
    
    /**
     * Turns null into "", so callers always get a string.
     */
    public String getDeviceType(){
    	String deviceType = DeviceInformation.getDeviceType();
    	if (deviceType==null){
    		deviceType = "";
    	}
    	return deviceType;
    }
    
    /**
     * Turns null into "", so callers always get a string.
     */
    public String getAndroidOsVersion(){
    	String osVersion = DeviceInformation.getOsVersion();
    	if (osVersion==null){
    		osVersion = "";    		
    	}
    	return osVersion;
    }
    
    /**
     * Country code followed directly by the SDK number. For example, "US" and 19 give "US19".
     */
    public String getAndroidSdkVersion(){
    	int androidSdkInt = DeviceInformation.getAndroidSdkInt();
    	return getLocaleCountry() + androidSdkInt;
    }
    
    
	/**
	 * Adds the view straight to the WindowManager as a non-focusable panel, so it floats over the
	 * native surface without taking input. It starts INVISIBLE until SHOW_LOAD_PROGRESS changes
	 * its visibility.
	 */
	private void setupLayoutParams(View view, int gravity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = gravity;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(view, params);
		// initially
		view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Queues the upload of the dump files found in the app's files directory.
	 */
	public static void sendDumpFiles() {
		// The directory is kept on the shared instance rather than handed to the uploader.
		_instance._searchDir = _instance.getApplicationInfo().dataDir;		
		_instance._searchDir += "/files";
		final UploadDumpService uploader = new UploadDumpService();
		
		_instance._pool.execute(uploader);
	}
	
	/**
	 * This bridge, like the other message-posting ones below, runs its work on the handler's
	 * thread instead of the native caller's thread.
	 */
	public static void rate(){
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.RATE_GAME));
	}
	
	public static void share() {		
		// Unlike the message-posting bridges, this runs directly on the calling thread, using the
		// asset "Share/share.jpg".
		ShareUtil.share(_instance, ShareFileUtil
				.getShareFileFromAsset(_instance, "Share/share.jpg"));
	}
		
	/**
	 * The index that chose the pay code is the same one passed on to credit the purchase.
	 */
	public void handlePaySuccess(int nIndex){
		addCrystal(nIndex);
	}
	
	public static void showLoadProgress(int isShow) {
		// isShow travels in arg1 and is used directly as a View visibility value, for example
		// View.VISIBLE (0) or View.INVISIBLE (4).
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.SHOW_LOAD_PROGRESS, isShow, 0));
	}
	 
	public static void payment(int priceIndex) {
		_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.PAYMENT_MESSAGE, priceIndex, 0));
    }
    

    public static void createLoadingProgress() {    	
    	_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.CREATE_LOADING_PROGRESS));
    }
    
    /**
     * After this, the handler saves the counter and timestamp and rearms the daily reminder.
     */
    public static void awardClaimed() {
    	_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.AWARD_CLAIMED));
    }
    
    public static void fetchRankList(int nKilledMonsterCount, int nChapter, String strUserName) {
    	// The kill count goes in arg1, the chapter in arg2 and the user name in obj.
    	_handler.sendMessage(_handler.obtainMessage(GameActivityHandler.FETCH_RANK_LIST, nKilledMonsterCount, nChapter, strUserName)); 
    }
    
	/**
	 * Receives the finished ranking text, or "error", from RankUtil.
	 */
	public native void sendRankingList(String rankResult);
	
    /**
     * nTotal is the day in the 1–7 cycle, or -1 when no new award is due.
     */
    private native void awardCrystal(int nTotal, boolean isWeekend);
    public native void addCrystal(int nIndex);
    private native void nativeOnWindowFocusChanged(boolean hasFocus);
}
