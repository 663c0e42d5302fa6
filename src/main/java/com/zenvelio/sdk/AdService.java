package com.zenvelio.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvelio.sdk.core.NotificationCenter;
import com.zenvelio.sdk.core.SDKSettings;
import com.zenvelio.sdk.receiver.InstallReceiver;
import com.zenvelio.sdk.util.AppInfo;
import com.zenvelio.sdk.util.Util;

/**
 * SDK entry point and global settings.
 *
 */
public class AdService {

    /**
     * the authorities of file provider
     * format: com.xxx.app.fileprovider
     */
    public static String fileProviderAuthorities = null;

    /**
     * 网络断开
     */
    public static final int CODE_BAD_NETWORK = 0;

    /**
     * http失败
     */
    public static final int CODE_HTTP_ERROR = 1;

    /**
     * 预加载请求失败
     */
    public static final int CODE_PRELOAD_FAILED = 2;

    /**
     * 服务器返回广告空白
     */
    public static final int CODE_BLANK_RESPONSE = 201;

    /**
     * 服务器返回结果
     */
    public static final int CODE_BACK_AMOUNT = 202;

    /**
     * 未知错误
     */
    public static final int CODE_UNKNOWN_ERROR = -1;

    /**
     * Initializes the SDK.
     *
     * @param context the activity
     * @param appSecret the app secret
     */
    public static void init(Activity context, String appSecret) {
        // Both checks only log and return, so a bad call leaves the SDK uninitialised without
        // throwing.
        if (context == null) {
            Util.logError("AdService init activity is null.");
            return;
        }
        if (TextUtils.isEmpty(appSecret)) {
            Util.logError("AdService init appSecret is null.");
            return;
        }

	    // Nothing guards a second call, so each init repeats all three steps.
	    AppInfo.getInstance().init(context, appSecret);
		InstallReceiver.register(Util.context);
	    NotificationCenter.getInstance().init();
    }

	/**
	 * set fileprovider authorities
	 * @param authorities fileprovider authorities, such as "com.example.app.fileprovider"
	 */
	public static void setFileProviderAuthorities(String authorities) {
		// Null or empty values are ignored, so any authorities set earlier stay in effect.
		if(TextUtils.isEmpty(authorities)) {
			Util.logError("setFileProviderAuthorities is null.");
			return;
		}
		fileProviderAuthorities = authorities;
	}

    /**
     * set SDK debug mode
     *
     * @param isOpen whether debug mode is on
     */
    public static void setDebug(boolean isOpen) {
        SDKSettings.setDebugMode(isOpen);
    }

    /**
     * set Ad location Enable Status
     */
    public static void setLocationEnable(boolean value) {
        // AdRequestTask reads this in its constructor, so it affects only requests created after
        // the call.
        SDKSettings.setLocationEnabled(value);
    }

}
