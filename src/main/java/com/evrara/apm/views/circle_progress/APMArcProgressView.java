/*
 * Draws a single stroked arc whose color, start angle and sweep are public fields set by the
 * owning view, which then calls invalidate. Stroke width and the initial color come from the badge
 * theme once at construction. The drawing bounds are computed lazily on the first draw and
 * discarded whenever the size changes. As a result, they always match the current size minus half
 * the stroke on each side.
 */
package com.evrara.apm.views.circle_progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMPublic;

public class APMArcProgressView extends View {
    /* Public properties */
    public int strokeWidth;
    public int arcColor;
    /**
     * Angles are in degrees; onDraw subtracts 90, so a startAngle of 0 means the top of the
     * circle, and a positive sweep runs clockwise.
     */
    public int startAngle;
    public int sweepAngle;

    /* Private properties */
    private Paint arcPaint;
    /**
     * A stroke is centered on its path, so the bounds are inset by half its width to keep the
     * outer edge inside the view.
     */
    private int strokeHalf;
    private RectF arcBounds;
    private Path arcPath;

    public APMArcProgressView(Context context) {
        super(context);
        init();
    }

    public APMArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public APMArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMArcProgressView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /* Private methods */
    private void init() {
        if (!this.isInEditMode()) {
            this.startAngle = 0;
            this.sweepAngle = 0;
            this.arcColor = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR);
            this.strokeWidth = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_STROKE_SIZE);
            this.strokeHalf = this.strokeWidth / 2;

            this.arcPaint = new Paint();
            this.arcPaint.setStyle(Paint.Style.STROKE);
            this.arcPaint.setAntiAlias(true);
            this.arcPaint.setStrokeWidth(this.strokeWidth);

            this.arcPath = new Path();
        }
    }

    /* Overriden methods */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the cached bounds makes the next onDraw rebuild them from the new width and
        // height.
        this.arcBounds = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!this.isInEditMode()) {
            // The color is reapplied on every draw, so changing arcColor takes effect at the next
            // invalidate.
            this.arcPaint.setColor(this.arcColor);

            // Bounds are built on the first draw, once the size is known, and reused until the size
            // changes. For example, stroke 10 on a 100x100 view gives (5, 5, 95, 95).
            if (this.arcBounds == null) {
                int width = this.getWidth() - this.strokeHalf;
                int height = this.getHeight() - this.strokeHalf;
                this.arcBounds = new RectF(this.strokeHalf, this.strokeHalf, width, height);
            }

            // Resetting first keeps arcs from earlier draws from piling up in the reused path.
            this.arcPath.reset();
            // With startAngle 90 and sweepAngle 180, the arc starts at 0, the rightmost point, and
            // sweeps clockwise through the bottom to the leftmost point.
            this.arcPath.addArc(this.arcBounds, this.startAngle - 90, this.sweepAngle);

            canvas.drawPath(this.arcPath, this.arcPaint);
        }
    }
}
