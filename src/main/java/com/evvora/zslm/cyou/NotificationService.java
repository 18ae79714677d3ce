/*
 * Background service that turns reminders stored in the ZSLM preferences into system notifications
 * while the game is not active. onCreate starts a thread that calls Run once a second. Run posts
 * due reminders when the activity's active flag is false and cancels all notifications when it is
 * true. Reminders are numbered entries: push_count gives how many there are, and each index i has
 * a timeN deadline in epoch seconds and a descN text, all sharing one title.
 */
package com.evvora.zslm.cyou;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service{
	
	/**
	 * Both are set in onCreate before the polling thread starts, so Run and RemovePush always see
	 * them.
	 */
	private SharedPreferences	mSp = null;
	private SharedPreferences.Editor mEd = null;
	public final String	SERVICE_NAME = "org.develop.client.NotificationService";
	public NotificationManager mNotificationManager ;
	
	
	public Intent getIntent() {
		return new Intent(this, NotificationService.class);
	}
	
	public void onCreate() {  
		super.onCreate();
		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  
		mSp = getSharedPreferences("ZSLM", Context.MODE_PRIVATE);
		mEd = mSp.edit();
		
		Thread serviceThread = new Thread( new Runnable() {
			    public void run() {
			    	try {
			    		startService(getIntent());
		    			// An interrupt only cuts one sleep short; any other exception leaves the
		    			// loop and ends the thread.
		    			while(true)
		    			{
		    				Run();
		    				try{
		    					Thread.sleep(1000);}
		    				catch (InterruptedException ie){
		    					Log.d("Unity", ie.toString());
		    				}
		    			}
				    }catch (Exception e) {
				    	Log.d("Unity", e.toString());
				    }
			    }
		     });
		serviceThread.start();
     }  
	
	public void onStart(Intent intent, int startId) {  
		super.onStart(intent, startId);  
     }  
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void sendNotification(int notificationID, String stitle, String title, String text) {      
		   if(mNotificationManager !=null)   {  
				   Notification notification = new Notification(R.drawable.app_icon, stitle, System.currentTimeMillis()); 
		           notification.flags = Notification.FLAG_AUTO_CANCEL;  
		           notification.defaults = Notification.DEFAULT_ALL; //声音、震动、灯光默认  
		           Intent appIntent = new Intent(this, MainActivity.class);  
		           appIntent.setAction(Intent.ACTION_MAIN);  
		           appIntent.addCategory(Intent.CATEGORY_LAUNCHER);            
		           appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		           // Tapping the notification launches MainActivity with the launcher's action and
		           // category.
		           PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, 0);            
		           notification.setLatestEventInfo(this, title, text, contentIntent);            
		           mNotificationManager.notify(notificationID, notification);   
	      }  
	}
	
	void RemovePush(String key){
		if(mSp.contains(key))
		{
			mEd.remove(key);
			mEd.commit();
		}
	}
	
	private void MakeNotification() {
	    long curTime = System.currentTimeMillis() / 1000L;
	    // Counts and times are stored as strings and parsed here; e.g. push_count "3" checks
	    // indexes 0 to 2.
	    int pushCount = Integer.parseInt(mSp.getString("push_count", "0"), 10);
	    String title = mSp.getString("title", "");
	    if(title==null)
	          title = "";
	    String	szText;
	    for(int i=0; i<pushCount; i++)
	    {
	         String szTmpTime = "time"+i;
	         String szTmpDesc = "desc"+i;
	         if(mSp.contains(szTmpTime) && mSp.contains(szTmpDesc))
	         {
		          long tmpTime = Long.parseLong(mSp.getString(szTmpTime, ""));
		          // With curTime 1000 and time1 "990", entry 1 is due and is sent.
		          if(curTime > tmpTime)
		          {
			          szText = mSp.getString(szTmpDesc, "");
			          if(!"".equals(szText))
			        	  sendNotification(0, title, title, szText);	
			          // Only timeN is removed, which stops the entry from matching again; descN
			          // and push_count stay as they are.
			          RemovePush(szTmpTime);
		          }
	         }
	    }
	}
	
	private void Run() {
	    // Nothing happens until MainActivity has written active at least once.
	    if(mSp.contains("active"))
	    {
	    	boolean active = mSp.getBoolean("active", false);
	    	if(!active)
	    		MakeNotification();
	    	else
	    	    mNotificationManager.cancelAll();
	    }
	}
}
