/*
 * Shows a daily sign-in reminder notification when the alarm set by
 * GameActivity.registerNotification fires. The reward label comes from the "LoginCounter" value
 * stored in the "default" preferences. Tapping the notification opens GameActivity with its parent
 * stack, and it is posted under the id that GameActivity.onCreate cancels.
 */
package com.alveren.ghostsword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmReceiver extends BroadcastReceiver{

	  @Override
	  public void onReceive(Context context, Intent intent) {
		    // Any exception raised while building or posting the notification is caught here, so
		    // the broadcast ends quietly.
		    try{
		    	showNotification(context);
		    }catch(Exception e){
		    	
		    }
	    }

   protected void showNotification(Context context){
	   String text = "每日签到登录领奖啦！";
	   // Seven reward labels. The saved login counter picks one of them.
	   String[] content = new String[] { "4个水晶", "4888金币", "6个水晶", "6888金币", "8个水晶", "8888金币", "10个水晶"};	   
	   String textEnd = "等你拿";
	   SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);	   
	   int nIndex = settings.getInt("LoginCounter", 0);
	   // Once an award has been claimed, the stored counter runs from 1 to 7. A stored n selects
	   // content[n], the reward for the following day, so a stored 3 shows content[3], and 7 wraps
	   // back to the first entry.
	   if(nIndex >= 7){
		   nIndex = 0;
	   }
	   Notification noti = new Notification(R.drawable.icon, "鬼剑炫斗", System.currentTimeMillis());
       Intent resultIntent = new Intent(context, GameActivity.class);
       TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
       stackBuilder.addParentStack(GameActivity.class);
       stackBuilder.addNextIntent(resultIntent);
       // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for this stack
       // and updates it.
       PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	   noti.setLatestEventInfo(context, "鬼剑炫斗", text + content[nIndex] + textEnd, resultPendingIntent);
	   NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	   
	   // The id is shared with GameActivity.onCreate, which cancels it, so launching the game
	   // clears the reminder. A later notify replaces the notification instead of adding a second
	   // one.
	   nm.notify(GameActivityHandler.CLOSE_INTERSTITIAL, noti);
   }
}
