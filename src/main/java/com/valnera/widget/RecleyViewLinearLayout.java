/*
 * LinearLayout whose whole drawing, children included, is clipped to a rounded rectangle inset 2.5
 * px from each edge. draw stacks two offscreen layers. The first holds a white rounded shape. The
 * second receives the normal drawing and is composited onto the first with SRC_IN, so only pixels
 * inside the shape survive. onLayout keeps the layer bounds matched to the view size, and
 * setcorner changes the radius.
 */
package com.valnera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RecleyViewLinearLayout extends LinearLayout {
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    private final RectF roundrect = new RectF();
    /**
     * Given in dp and converted to pixels in init. At density 2, this becomes 20 px.
     */
    private float rect_adius = 10f;

    public RecleyViewLinearLayout(Context context) {
        super(context);
        init();
    }

    public RecleyViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);
        // Only the starting radius is scaled. Values passed to setcorner are used as raw pixels.
        float screenRate = getResources().getDisplayMetrics().density;
        rect_adius = rect_adius * screenRate;
    }

    public void setcorner(float corner) {
        this.rect_adius = corner;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        int h = getHeight();
        // Layer bounds cover the whole view; they stay empty until the first layout.
        roundrect.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // 获取目标图形（透明背景）
        canvas.saveLayer(roundrect, zonePaint, Canvas.ALL_SAVE_FLAG);
        // The shape is inset so its anti-aliased edge stays inside the view.
        float border = 2.5f;
        canvas.drawRoundRect(border, border,
                getWidth() - border, getHeight() - border,
                rect_adius, rect_adius, zonePaint);
        // 获取mask图形（指定颜色和形状）
        canvas.saveLayer(roundrect, maskPaint, Canvas.ALL_SAVE_FLAG);
        // Children draw into the masked layer. Restoring it composites them onto the white shape,
        // and restoring that layer puts the result on the canvas.
        super.draw(canvas); //绘制当前控件
        // Two restores balance the two saveLayer calls. The inner one applies SRC_IN, and the
        // outer one puts the clipped result on the canvas.
        canvas.restore();
        canvas.restore();
    }
}
