// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator), written
// from this app's calls: a (rounded) line at the bottom that slides under the selected title. Its
// width is the title's (MODE_MATCH_EDGE), the title text's (MODE_WRAP_CONTENT) or lineWidth
// (MODE_EXACTLY).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Collections;
import java.util.List;

/**
 * Draws a line whose ends slide between the spans of the title at position and the next one, moved
 * by positionOffset; the last title or a null next title keeps its own span. For example, with
 * offset 0.5 the left end lies halfway between the two titles' left ends. The colour is blended
 * from colors[position % n] to colors[(position + 1) % n]. Nothing is drawn while position lies
 * outside the titles list or its title is null.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private int[] colors = {Color.BLACK};
    private List<View> titles = Collections.emptyList();
    private int position;
    private float positionOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3.0);
        lineWidth = UIUtil.dip2px(context, 10.0);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    /** One colour, or one per title, blended while sliding between titles. */
    public void setColors(int... colors) {
        if (colors.length > 0) this.colors = colors;
        invalidate();
    }

    @Override
    public void onTitlesLaidOut(List<View> titles) {
        this.titles = titles;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /** Left and right end of the line under this title. */
    private float[] span(View title) {
        float left = title.getLeft(), right = title.getRight(), center = (left + right) / 2f;
        if (mode == MODE_EXACTLY) return new float[]{center - lineWidth / 2f, center + lineWidth / 2f};
        if (mode == MODE_WRAP_CONTENT) {
            float width = right - left;
            if (title instanceof TextView) {
                TextView text = (TextView) title;
                width = Math.min(width, text.getPaint().measureText(text.getText().toString()));
            } else if (title instanceof ViewGroup && ((ViewGroup) title).getChildCount() > 0) {
                width = ((ViewGroup) title).getChildAt(0).getWidth();
            }
            return new float[]{center - width / 2f, center + width / 2f};
        }
        return new float[]{left, right};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position < 0 || position >= titles.size() || titles.get(position) == null) return;
        float[] from = span(titles.get(position));
        View next = position + 1 < titles.size() ? titles.get(position + 1) : null;
        float[] to = next == null ? from : span(next);
        line.set(from[0] + (to[0] - from[0]) * positionOffset, getHeight() - lineHeight,
                from[1] + (to[1] - from[1]) * positionOffset, getHeight());
        int color = colors[position % colors.length];
        int nextColor = colors[(position + 1) % colors.length];
        paint.setColor(ColorUtils.blendARGB(color, nextColor, positionOffset));
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
