/*
 * Hosts the Unity game and bridges it to the CYouSDK and to Android services. C# code calls the
 * public Sdk methods, which post the real work to the main looper. SDK results come back through
 * mEventHandler and are forwarded to the Main Camera object with UnitySendMessage. onStart and
 * onStop write an active flag to the ZSLM preferences, which NotificationService polls to decide
 * whether to post reminders. SetSharedPreferences writes string entries into that same file, where
 * the service looks for push_count, title, timeN and descN. ConfirmationBox shows a two-button
 * dialog and sends the answer to a caller-chosen object and method.
 */
package com.evvora.zslm.cyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.cyou.sdk.api.ISDKEventHandler;
import com.cyou.sdk.api.PayInfo;
import com.cyou.sdk.api.User;
import com.cyou.sdk.api.online.CYouSDK;
import com.cyou.sdk.api.online.SDKConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class MainActivity extends UnityPlayerNativeActivity {

	private NotificationManager	mNotificationManager;
	private Vibrator			mVibrator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    // Shake relies on this field, so it works only after onCreate has run.
	    mVibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);  
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    mActivity = this;
	    
	    // The service keeps polling the shared preferences on its own thread, so reminders can be
	    // posted while the game is in the background.
	    startService(new Intent(MainActivity.this, NotificationService.class));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not once in onCreate, so the SDK is initialized again each time the
		// activity returns to the foreground.
		doSdkInit();
		
		SharedPreferences sp = getSharedPreferences("ZSLM", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// While active is true, NotificationService cancels notifications instead of posting them;
		// commit writes synchronously rather than in the background.
		ed.putBoolean("active", true);
		ed.commit();
		
		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears reminders that were shown while the game was in the background.
		if(mNotificationManager !=null)
			mNotificationManager.cancelAll();
		
		Log.i("zslm", "!! on start");
	}
	
	@Override
	protected void onStop() {
		Log.d("zslm", "!! on stop");
		SharedPreferences sp = getSharedPreferences("ZSLM", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Setting active to false lets the service start posting due reminders; it is written
		// before super.onStop.
		ed.putBoolean("active", false);
		ed.commit();
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("zslm", "!! on onRestart");
	}
	
	public void SetSharedPreferences(String key, String value)
	{
		Log.i("zslm", "!! set shared preferences , key = " + key + ", value= " + value);
		SharedPreferences sp = getSharedPreferences("ZSLM", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Values are always stored as strings, which is why NotificationService parses push_count
		// and the timeN entries back into numbers.
		ed.putString(key, value);
		ed.commit();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	//////////////////////////////////////核心代码，Native 调用JAVA //////////////////////////////////////
	// 用于发送消息give to unity 
	
	private void sendMessage(String funcName, String param1)
    {
        // Every SDK result goes to the GameObject named Main Camera, so the scene needs an object
        // of that name with LoginSuccess, LoginFail and PaySuccess methods.
        UnityPlayer.UnitySendMessage("Main Camera", funcName, param1);
    }

	///////////////////////////////////////////////////////////////////////////////////
	/////////////////以下是根据应用自己的代码添加的供C#调用的JAVA代码////////////////////////
	///////////////////////////////////////////////////////////////////////////////////
	public void SdkInit()
    {
		Log.i("zslm", "SdkInit!!");
		// Posting to the main looper runs the SDK call on the UI thread, whatever thread C# calls
		// from; this method returns before the call happens.
		Handler handler = new Handler(Looper.getMainLooper());  
		handler.post(new Runnable(){  
		         @Override  
		         public void run() {  
		                 //UI主线程中的操作  
		        	 	doSdkInit();
		         }  
		});  
		
    }
    
    public void SdkLogin()
    {
    	Log.i("zslm", "SdkLogin!!");
    	Handler handler = new Handler(Looper.getMainLooper());  
		handler.post(new Runnable(){  
		         @Override  
		         public void run() {  
		                 //UI主线程中的操作  
		        	 	doSdkLogin();
		         }  
		});  
    }
    
    public void SdkLogOut()
    {
    	Log.i("zslm", "SdkLogOut!!");
    	Handler handler = new Handler(Looper.getMainLooper());  
		handler.post(new Runnable(){  
		         @Override  
		         public void run() {  
		                 //UI主线程中的操作  
		        	 	doSdkLogOut();
		         }  
		});  
    }
    
    public void SdkQuit()
    {
    	// Unlike the other entry points, this calls the SDK directly on the caller's thread.
    	CYouSDK.release(false);
    }
    
    public void SdkShowBar()
    {
    	Log.i("zslm", "SdkShowBar!!");
		Handler handler = new Handler(Looper.getMainLooper());  
		handler.post(new Runnable(){  
		         @Override  
		         public void run() {  
		                 //UI主线程中的操作  
		        	 	doSdkShowBar();
		         }  
		});
    }
    
    public void SdkEnterGame(String roleId, String sid, String roleName, String level, String exPar)
    {
    	Log.i("zslm", "SdkEnterGame!!");
    }
    
    public void SdkHideBar()
    {
    	Log.i("zslm", "SdkHideBar!!");
		
    }
    
    
    /**
     * The parameters are final so the posted Runnable can capture them; price is passed unchanged
     * to PayInfo.setMoney.
     */
    public void SdkPay(final String billNo, final int serverId, final String roleName, final int price)
    {
    	Log.d("zslm", "SdkPay!!--billNo:" + billNo );
    	Handler handler = new Handler(Looper.getMainLooper());  
		handler.post(new Runnable(){  
		    @Override  
		    public void run() {  
		    	//UI主线程中的操作  
		    	doSdkPay(billNo,serverId,roleName,price);
		      }  
		});  
    }

    
    public String SdkUid()
	{
       Log.i("zslm", "SdkUid:"+ mUID);
	   // Holds "0" until a login success event sets it.
	   return mUID;
	}

	public void Shake(long milliseconds)
	{
	    mVibrator.vibrate(milliseconds);
	}
	
	private String mObj;
	private String mMethod;
	private String mTitle;
	private String mTips;
	private String mConfirm;
	private String mQuit;
	private final static String CONFIRM = "确认";
	private final static String QUIT = "取消";
	/**
	 * The arguments are stored in fields that are read later by the UI-thread Runnable and the
	 * button listeners, so each dialog reports to whatever obj and method the latest call set; the
	 * answer arrives as "OK" or "Cancel". If obj or method is null, nothing happens.
	 */
	public void ConfirmationBox(String obj, String method, String title, String tips, String confirm, String quit)
	{
		if(obj != null && method != null)
		{
			mObj = obj;
			mMethod = method;
			mTitle = title;
			mTips = tips;
			// A null button label falls back to CONFIRM or QUIT.
			if(confirm == null)
				mConfirm = CONFIRM;
			else
				mConfirm = confirm;
			
			if(quit == null)
				mQuit = QUIT;
			else
				mQuit = quit;
			
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					if(mTitle != null)
					{
						builder.setTitle(mTitle);
					}
						
					if(mTips != null)
					{
						builder.setMessage(mTips);
					}
					
					builder.setPositiveButton(mConfirm, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	UnityPlayer.UnitySendMessage(mObj, mMethod, "OK");
			            }
			        });
					
					builder.setNegativeButton(mQuit, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	UnityPlayer.UnitySendMessage(mObj, mMethod, "Cancel");
			            }
			        });
					
			        builder.create().show();
				}
			});
		}
	}
	
	/////////////////////////////////////// SDK 相关函数 //////////////////////////////////////
    protected Activity mActivity;
	/**
	 * Event codes other than 1 to 3 fall through the switch and are ignored.
	 */
	private ISDKEventHandler mEventHandler = new ISDKEventHandler() {
		@Override
		public void handleEvent(int event, Bundle bundle) {
			switch (event) {
			case 1: // login success
				User user = CYouSDK.getCurrentUser();
				if (user != null) {
					// mUID is set only here, and only when getCurrentUser returns a user; a null
					// user sends nothing to Unity.
					mUID = user.getUserId();
					String userName = user.getUserName();
					Log.d("zslm", "登录成功，" + userName);
					
					sendMessage("LoginSuccess",userName);
				}
				break;
			case 2: { // login failed
				// The error text is only logged; Unity receives an empty parameter.
				String msg = bundle.getString("extra_error_message");
				Log.d("zslm", "登录失败 ,msg=" + msg);
				sendMessage("LoginFail","");
				break;
			}

			case 3: // payment success
				String order = bundle.getString("extra_out_order_id");
				Log.d("zslm", "支付成功,order=" + order);
				// Unity gets only the success signal, not the order id.
				sendMessage("PaySuccess","");
				break;
			}
		}
	};
    
    
	private String mUID = "0";
	void doSdkInit()
    {
        // Registers mEventHandler, so every login and payment result comes back through that
        // handler.
        SDKConfig config = new SDKConfig();
        config.setAppId(0L); // placeholder app id
        config.setAppKey("YOUR_APP_KEY");
        CYouSDK.init(this, config, mEventHandler);
    }
    
    void doSdkLogin()
    {
    	CYouSDK.invokeLogin(this);
    }
    
    void doSdkLogOut()
    {
    }
    
    void doSdkHideBar()
    {
 
    }
    
    void doSdkShowBar()
    {		
    }
    
    void doSdkPay(final String billNo, final int serverId, final String roleName, final int price)
    {
        PayInfo payInfo = new PayInfo();
        // The game's billNo becomes the SDK order id, and both extension fields are sent empty.
        payInfo.setOrderId(billNo);
        payInfo.setMoney(price);
        payInfo.setServerId(serverId);
        payInfo.setGameRole(roleName);
        payInfo.setExt1("");
        payInfo.setExt2("");
        CYouSDK.invokePayActivity(this, payInfo);
    }
    
}
