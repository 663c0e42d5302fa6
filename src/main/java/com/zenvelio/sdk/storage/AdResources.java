/*
 * Names of bundled ad resource files and folders; BrowserAdActivity passes closeIconName and
 * backIconName to ResourceUtil.loadBitmap for its toolbar icons.
 */
package com.zenvelio.sdk.storage;

public class AdResources {
    public static final String adsResZip = "adsres.zip";
    public static final String adsResDir = "adsres";
    public static final String copyDrawableDir = "copydrawable";
    public static final String adsModelDir = "adsmodel";
    public static final String closeIconFile = "close.png";
    public static final String backIconFile = "back.png";
    public static final String closeIconName = "mob_close";
    public static final String backIconName = "mob_back";
}
