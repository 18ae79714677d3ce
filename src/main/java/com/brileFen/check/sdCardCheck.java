/*
 * Checks that external storage is mounted and has at least a given number of megabytes free, and
 * shows an alert on the Unity activity when it does not. CheckSdCard gets the free space from
 * getAvailaleSize and raises alerts through ShowAlert. ShowAlert posts the dialog to the UI
 * thread, so it can be called from any thread. For an unmounted card, the dialog's button ends the
 * activity and the process.
 */
package com.brileFen.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class sdCardCheck {

	public boolean CheckSdCard(int sizeGame) {
		// Stays false on both alert paths; only a mounted card with enough space returns true.
		boolean ret = false;
		System.out.println("CheckSdCard---0!!");

		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			ShowAlert("提示","sd卡异常,将导致游戏无法运行！", true);
		}else{
			    // sizeGame is compared in megabytes because getAvailaleSize returns whole MiB;
			    // e.g. 1500 free against sizeGame 2000 shows the low-space alert.
			    int available = (int) getAvailaleSize();
			    if(available<sizeGame)
			    {
			    	ShowAlert("提示","sd卡剩余空间不足以存储游戏数据!", false);
			    }
			    else
			    {
			    	ret = true;
			    }
		 }
		return ret;
	}
	
	private void ShowAlert(final String title,final String tips,final boolean isQuit)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
				if(title != null)
				{
					builder.setTitle(title);
				}
					
				if(tips != null)
				{
					builder.setMessage(tips);
				}
		        
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	if(isQuit)
		            	{
		            		UnityPlayer.currentActivity.finish();
			                System.exit(0);
		            	}
		                
		            }
		        });
				
		        builder.create().show();
				} 
	        });
     }
	
	
	public long getAvailaleSize() {  
		File path = Environment.getExternalStorageDirectory();  //取得sdcard文件路径  
		StatFs stat = new StatFs(path.getPath());  
		long blockSize = stat.getBlockSize();  
		long availableBlocks = stat.getAvailableBlocks();  
		// The free byte count is divided by 1024 twice and truncated; e.g. 3000 blocks of 4096
		// bytes is 12288000 bytes, which gives 11.
		return availableBlocks * blockSize/1024 /1024;  
	} 
}
