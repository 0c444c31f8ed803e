/*
 * Draws a filled tab shape in one paint: a triangular arrow pointing up from y = 0, sitting on a
 * rounded rectangle that starts tabTop down. The arrow is placed arrowInset from the right edge,
 * or from the left edge in right-to-left layouts.
 */
package photoeditor.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.utils.RtlUtils;
import com.lb.library.DimenUtils;

public class TabIndicatorDrawable extends Drawable {
    private Paint paint;
    private Path path;

    private int cornerRadius;
    private int tabTop;
    private int arrowWidth;
    private int arrowInset;


    public TabIndicatorDrawable(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFF24A);
        path = new Path();

        cornerRadius = DimenUtils.dp2px(context, 5);
        tabTop = DimenUtils.dp2px(context, 8);
        arrowWidth = DimenUtils.dp2px(context, 16);
        arrowInset = DimenUtils.dp2px(context, 40);
    }

    @Override
    public void draw(Canvas canvas) {
        // 每次绘制重新生成箭头路径
        path.reset();
        // The arrow's base is arrowWidth wide at y = tabTop, and its tip is tabTop along from the
        // base start. With a 16dp width and 8dp tabTop, the tip lands over the base's middle.
        if (RtlUtils.isRtl()) {
            path.moveTo(arrowInset, tabTop);
            path.lineTo(arrowInset + arrowWidth, tabTop);
            path.lineTo(arrowInset + tabTop, 0);
        } else {
            path.moveTo(getBounds().width() - arrowInset, tabTop);
            path.lineTo(getBounds().width() - arrowInset - arrowWidth, tabTop);
            path.lineTo(getBounds().width() - arrowInset - tabTop, 0);
        }

        path.close();
        canvas.drawPath(path, paint);
        RectF rect = new RectF();
        // The body spans the full width from tabTop to the bottom, meeting the arrow's base so the
        // two read as one shape.
        rect.set(0, tabTop, getBounds().width(), getBounds().height());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius,
                paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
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
