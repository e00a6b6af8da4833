/*
 * Shows a bitmap that bounces around the view, falling back to the logo drawable when no image is
 * set. Each onDraw moves the image by its velocity, flips a velocity when the image passes an
 * edge, then posts an invalidate. That keeps redrawing without end.
 */
package com.norvatro.shopkiosk.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvatro.shopkiosk.R;

public class AnimatedView extends ImageView {
    private Bitmap image;
    int x = -1;
    int y = -1;
    private int xVelocity = 8;
    private int yVelocity = 4;
    /**
     * Used as the delay in milliseconds between redraws, about 31 frames a second.
     */
    private final int FRAME_RATE = 32;

    private Context mContext;
    private Handler handler;

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        handler = new Handler();
    }

    public void setImage(Bitmap image) {
        this.image = image;

        x = -1;
        y = -1;
    }

    @Override
    protected void onDraw(Canvas c) {
        Bitmap img;

        if (image != null)
            img = image;
        else
            img = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.logo)).getBitmap();

        // The -1 sentinel, also set by setImage, places the first frame at (1,1) without moving.
        if (x < 0 && y < 0) {
            x = 1;
            y = 1;
        } else {
            x += xVelocity;
            y += yVelocity;

            // The reversal is checked after moving, so an image can be drawn a few pixels past the
            // edge. With an 800-wide canvas and a 100-wide image, x turns back once it exceeds
            // 700.
            if ((x > c.getWidth() - img.getWidth()) || (x < 0))
                xVelocity = xVelocity * -1;

            if ((y > c.getHeight() - img.getHeight()) || (y < 0))
                yVelocity = yVelocity * -1;
        }

        c.drawBitmap(img, x, y, null);

        //forces bouncing refresh
        handler.postDelayed(redrawRunnable, FRAME_RATE);
    }

    private Runnable redrawRunnable = new Runnable() {
        public void run() {
            invalidate();
        }
    };
}
