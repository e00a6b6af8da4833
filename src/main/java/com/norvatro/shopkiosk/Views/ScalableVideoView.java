/*
 * Plays one of the app's raw resource clips in a VideoView that takes the size the layout offers,
 * not the video's aspect ratio.
 */
package com.norvatro.shopkiosk.Views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that plays the app's raw clips stretched to fill the whole view.
 */
public class ScalableVideoView extends VideoView {

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoResource(int resId) {
        setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId));
        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing 0 as the wanted size makes each dimension come from its spec, so the picture
        // stretches to fill the view.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
