/*
 * Image view for an ad logo that shrinks its picture to fit, keeps it centered and never crops it.
 */
package com.zenvelio.sdk.core;

import android.content.Context;
import android.widget.ImageView;

public class AdLogoView extends ImageView {
    public AdLogoView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
