/*
 * Static entry points that forward requests to the running DragonballMain activity. Most methods
 * pack their arguments into a Message, set its what code (1 to 8) and post it to
 * DragonballMain.activity.handler, so the work runs on that handler's thread rather than the
 * caller's. The posting methods do nothing while the static activity is null. The getters delegate
 * to Utils, and the two native methods carry results back the other way.
 */
package com.lantatra.dragonball;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class JniHelper {

    public static void onPhotoClick(String path) {
        if (DragonballMain.activity != null) {
            // obtainMessage reuses a pooled Message already targeted at this handler; code 1 means
            // photo, with the path carried in obj.
            Message msg = DragonballMain.activity.handler.obtainMessage();
            msg.what = 1;
            msg.obj = path;
            DragonballMain.activity.handler.sendMessage(msg);
        }
    }

    public static void onAlbumClick(String path) {
        if (DragonballMain.activity != null) {
            Message msg = DragonballMain.activity.handler.obtainMessage();
            // Code 2 separates the album request from the photo request; the receiver reads obj as
            // the path in both cases.
            msg.what = 2;
            msg.obj = path;
            DragonballMain.activity.handler.sendMessage(msg);
        }
    }

    public static String getPhoneModel() {
        return Utils.getPhoneModel();
    }

    public static String getExternalPath() {
        return Utils.getExternalPath();
    }

    public static String getPhoneBrand() {
        return Utils.getPhoneBrand();
    }
    public static String getMacAddress() {
    	if (DragonballMain.activity != null) {
    		return Utils.getMacAddress(DragonballMain.activity);
    	}
        // Returns an empty string, not null, when there is no activity to pass to Utils.
        return "";
    }
    
    public static String getImei() {
    	return Utils.getImei();
    }
    
    public static void showWebView(String strUrl,int posx,int posy,int width,int height) {
    	if (DragonballMain.activity != null) {
    		// The handler reads the code 3 request back from these Bundle keys, so the key names
    		// must stay in step with it.
    		Bundle bundle = new Bundle();
    		bundle.putString("url", strUrl);
    		bundle.putInt("x", posx);
    		bundle.putInt("y", posy);
    		bundle.putInt("width", width);
    		bundle.putInt("height", height);
    		
    		Message msg = DragonballMain.activity.handler.obtainMessage();
    		msg.what = 3;
            msg.setData(bundle);
    		DragonballMain.activity.handler.sendMessage(msg);
    	}
    	
    }
    
    public static void closeWebview()
    {
    	if (DragonballMain.activity != null) {
    		Message msg = DragonballMain.activity.handler.obtainMessage();
    		msg.what = 4;
    		DragonballMain.activity.handler.sendMessage(msg);
    	}
    }
    
    public static void update(String apkpath,int bforce)
    {
    	if (DragonballMain.activity != null) {
    		Message msg = DragonballMain.activity.handler.obtainMessage();
    		// Only bforce 1 selects code 5; any other value, including 0 or 2, falls through to
    		// code 6.
    		if(bforce == 1)
    		{
    			msg.what = 5;
    		}
    		else
    		{
    			msg.what = 6;
    		}
    		
    		msg.obj = apkpath;
    		DragonballMain.activity.handler.sendMessage(msg);
    	}
    }
    
    public static void accoundLogin()
    {
    	Log.d("static void accoundLogin","static void accoundLogin");
    	if(DragonballMain.activity != null)
    	{
    		Log.d("static void accoundLogin2","static void accoundLogin2");
    		Message msg = DragonballMain.activity.handler.obtainMessage();
    		msg.what = 7;
    		DragonballMain.activity.handler.sendMessage(msg);
    	}
    }
    
    public static void rechargeDB(String strOrdID,String strData,String productId, String productName,int iRmb,int icount)
    {
    	if(DragonballMain.activity != null)
    	{
    		// Amount and count go in as ints, and the four strings under their own keys, all read
    		// back by the code 8 handler.
    		Bundle bundle = new Bundle();
    		bundle.putInt("rmb", iRmb);
    		bundle.putString("ordid", strOrdID);
    		bundle.putString("data", strData);
    		bundle.putString("productId", productId);
    		bundle.putString("productName", productName);
    		bundle.putInt("icount",icount);
    		Message msg = DragonballMain.activity.handler.obtainMessage();
    		msg.what = 8;
            msg.setData(bundle);
    		DragonballMain.activity.handler.sendMessage(msg);
    	}
    }
    
    public static void rechargeQH(String strToken,String strQHUID,String strAPPUNAME,String strAPPUID)
    {
    	// These values are written straight onto the activity's fields on the caller's thread, not
    	// posted through the handler.
    	DragonballMain.activity.m_accessToken = strToken;
    	DragonballMain.activity.m_qihooUserId = strQHUID;
    	DragonballMain.activity.m_appUserName = strAPPUNAME;
    	DragonballMain.activity.m_appUserId = strAPPUID;		
    }
    
	public static boolean getRechargeStatu()
	{
		return DragonballMain.getRechargeStatus();
	}
	
    public static native void nativeSelectPhoto(String path);

    /**
     * Implemented in native code; hands the 360 account login's authorization code to the game.
     */
    public static native void nativeLoginResult(String authCode);

}
