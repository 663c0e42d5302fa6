package com.zenvelio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenvelio.sdk.core.NotificationCenter;
import com.zenvelio.sdk.util.Util;

/**
 * Passes each newly installed package to the controllers waiting for their app's install.
 */
public class InstallReceiver extends BroadcastReceiver {

	public static void register(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(new InstallReceiver(), filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() == null) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		Util.log("package added " + packageName);
		NotificationCenter.getInstance().postNotification(NotificationCenter.NOTIFY_INSTALL_APK, packageName);
	}
}
