// Stand-in for the blur view library's net.center.blurview.ShapeBlurView (not served by any
// registry here): a plain view that draws a translucent dark fill instead of a blur.
package net.center.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ShapeBlurView extends View {

    private static final int VEIL = 0x99000000;

    public ShapeBlurView(Context context) {
        super(context);
    }

    public ShapeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(VEIL);
    }
}
