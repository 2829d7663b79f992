/*
 * Runs GameActivity's requests on the looper thread where it was created, which is the main thread
 * in onCreate. It handles the rating prompt, BXPay payments, the loading indicator, saving a
 * claimed login award and starting a ranking upload. The public message ids below are shared with
 * GameActivity's static bridges. CLOSE_INTERSTITIAL also serves as the reminder notification id.
 */
package com.alveren.ghostsword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;

import com.bx.pay.BXPay;
import com.bx.pay.backinf.PayCallback;
import com.alveren.ghostsword.Util.RateUtil;

import java.util.Map;

public class GameActivityHandler extends Handler {
	private GameActivity mActivity;
	/**
	 * Created on the first payment and reused after that.
	 */
	private BXPay bxpay;
	/**
	 * Indexed by the price index from GameActivity.payment. It holds eight codes, for indices 0 to
	 * 7.
	 */
	private static final String[] payCodes = new String[] { "0001","0002",
                                "0003", "0004", "0005","0006","0007","0008" };
	
	public static final int PAYMENT_MESSAGE = 19990901;
	public static final int SHOW_LOAD_PROGRESS = 19970701;
	public static final int RATE_GAME = 19491001;
    public static final int CREATE_LOADING_PROGRESS = 19840101;
    public static final int AWARD_CLAIMED = 20130904;	
    public static final int FETCH_RANK_LIST = 20482048;
    
	public static final int SHOW_INTERSTITIAL = 19780228;
	public static final int CLOSE_INTERSTITIAL = 19820123;
	
	public GameActivityHandler(GameActivity activity) {
		mActivity = activity;
	}

	/**
	 * Yes hands off to RateUtil. No only closes the dialog.
	 */
	private void rate(){
		new AlertDialog.Builder(mActivity)
		.setTitle("Rate")
		.setMessage("喜欢鬼剑吗? 给个5星评分鼓励一下吧！")
		.setPositiveButton(android.R.string.yes, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RateUtil.Rate(mActivity);
			}
		})
		.setNegativeButton(android.R.string.no, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setIcon(R.drawable.icon)
		.show();
	}
	
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		switch(msg.what){
		case RATE_GAME:
			rate();
			break;
		case PAYMENT_MESSAGE:
			try {
			    // Any exception, including an index outside 0 to 7, is caught below and this
			    // payment request ends there.
			    if (bxpay == null) {
			    	bxpay = new BXPay(mActivity);
			    }
			    final int nIndex = msg.arg1;
			    bxpay.pay(payCodes[nIndex], new PayCallback() {
			
			     public void pay(Map result) {
			    	String payResult = (String) result.get("result");
			    	// Both "success" and "pass" count as paid. Any other value, or a missing one,
			    	// credits nothing.
			    	if("success".equals(payResult) || "pass".equals(payResult)){
			    		mActivity.handlePaySuccess(nIndex);
			    	}
			     }
			    	
			    });
			} catch (Exception e) {
				
			}
			break;
			
			case SHOW_LOAD_PROGRESS: {
				mActivity.setupLoadingProgressBar();
				// arg1 is applied as a View visibility constant.
				mActivity.progressBar.setVisibility(msg.arg1);
				break;
			}
			
			case CREATE_LOADING_PROGRESS:{
				mActivity.setupLoadingProgressBar();
				break;
			}
			
			case AWARD_CLAIMED:{
				SharedPreferences settings = mActivity.getSharedPreferences("default", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				// Saves the values from GameActivity's login check and then rearms the reminder.
				// The next launch measures its interval from this timestamp.
				editor.putInt("LoginCounter", mActivity._nLoginCounter);
				editor.putLong("LastLoginTimestamp", mActivity._loginTimestamp);
				editor.commit(); 
				mActivity.registerNotification();				
				break;
			}
			case FETCH_RANK_LIST:{
				RankUtil rankUtil = new RankUtil(mActivity);
				rankUtil.rankList(msg.arg1, msg.arg2, (String) msg.obj);
				break;
			}
		}
	}
	
	/**
	 * A plain holder for an event id with one key/value pair.
	 */
	public class FlurryLogEvent{
    	public FlurryLogEvent(String strEventId, String strKey, String strValue){
    		strFlurryEventId = strEventId;
    		strFlurryKey = strKey;
    		strFlurryValue = strValue;
    	}
    	public String strFlurryEventId;
    	public String strFlurryKey;
    	public String strFlurryValue;    	
    }	
	

}
