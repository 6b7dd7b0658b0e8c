package com.lanlevio.video.downloader.webview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The drawer's menu icon: three bars that turn into an arrow as the parameter goes from 0 (drawer
 * closed) to 1 (open), spinning half a turn on the way. Flipped, it is mirrored, so that the arrow
 * of an open drawer points back and the spin goes on in the same direction while it closes.
 */
public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        size = 24 * resources.getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size / 12);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float half = size * 3 / 8, gap = size / 4, p = parameter;
        canvas.save();
        canvas.translate(getBounds().exactCenterX(), getBounds().exactCenterY());
        if (flip) {
            canvas.scale(-1, 1);
        }
        canvas.rotate(180 * p);
        // the outer bars become the arrow's head at its left end; the middle bar is its shaft
        canvas.drawLine(-half, -gap * (1 - p), half - (2 * half - gap) * p, -gap, paint);
        canvas.drawLine(-half, 0, half, 0, paint);
        canvas.drawLine(-half, gap * (1 - p), half - (2 * half - gap) * p, gap, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
