/*
 * Draws a button shape with rounded corners: either a flat fill, or a cached bitmap made by
 * clipping a shared background image to the rounded outline, and in both cases a thin outline on
 * top. The image, corner radius, padding and paints are static and shared by every instance, so
 * draw() sets the stroke paint's color and style again before each use.
 */
package com.dorrevex.android.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorrevex.android.AppInfo;

public class RoundedButtonDrawable extends Drawable
{
    final static Bitmap backgroundBitmap;
    final static int radius, paddingH, paddingV;
    final static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static
    {
        backgroundBitmap = ((BitmapDrawable)AppInfo.loadDrawable("button_background_selected")).getBitmap();
        radius = AppInfo.dpToPx(9);
        paddingH = radius;
        // Padding is the radius sideways and half of it vertically, rounded down by integer
        // division; if dpToPx(9) gives 27, padding is 27 by 13.
        paddingV = radius / 2;

        // Only coverage matters here: under SRC_IN the later bitmap keeps its own pixels where
        // this fill is opaque, so the red never shows.
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // One density unit gives an outline about one dp wide.
        strokePaint.setStrokeWidth(AppInfo.displayMetrics.density);
    }

    final int fillColor, strokeColor;
    final boolean tiled;
    final RectF bounds = new RectF();

    Bitmap cache;

    public RoundedButtonDrawable(int fillColor, int strokeColor, boolean tiled)
    {
        AppInfo.log("kRadius: ", radius, ", kPaddingH: ", paddingH, ", kPaddingV: ", paddingV);
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.tiled = tiled;
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect rect = getBounds();
        int width = rect.right-rect.left;
        int height = rect.bottom-rect.top;
        AppInfo.log("bounds: ", rect, ", width: ", width, ", height: ", height, ", kRadius: ", radius);
        bounds.set(rect);
        if (tiled)
        {
            // Rebuilt only on first draw or a size change, so redraws at the same size reuse it.
            if (cache == null || cache.getWidth() != width || cache.getHeight() != height)
                renderCache(width, height);
            canvas.drawBitmap(cache, bounds.left, bounds.top, strokePaint);
        }
        else
        {
            strokePaint.setColor(fillColor);
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        }
        // The outline comes last so it sits over both kinds of fill.
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(bounds, radius, radius, strokePaint);
    }

    // Clips the selected background bitmap to the rounded rectangle shape.
    private void renderCache(int width, int height)
    {
        // Tiled drawing needs non-zero bounds, since createBitmap rejects a zero width or height.
        cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cache);
        // The cache is drawn at the bounds' corner, so the shape fills it from (0, 0).
        RectF area = new RectF(0, 0, width, height);
        canvas.drawRoundRect(area, radius, radius, fillPaint);
        canvas.drawBitmap(backgroundBitmap, null, area, maskPaint);
    }

    @Override
    public void setAlpha(int i)
    {
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter)
    {
    }

    @Override
    public boolean getPadding(Rect rect)
    {
        // Returning true tells the view to use this padding around its content.
        rect.left = rect.right = paddingH;
        rect.top = rect.bottom = paddingV;
        return true;
    }
}
