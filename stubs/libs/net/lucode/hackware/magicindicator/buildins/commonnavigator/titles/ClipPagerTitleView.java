// Stand-in for MagicIndicator's ClipPagerTitleView (net.lucode.hackware.magicindicator), written
// from this app's calls: a text title drawn in its text colour, and in clipColor over the part
// the selection (the indicator sliding under it) covers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ClipPagerTitleView extends View implements IPagerTitleView {
    private String text = "";
    private int textColor = Color.BLACK;
    private int clipColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    // The covered part, as fractions of the width.
    private float clipStart;
    private float clipEnd;

    public ClipPagerTitleView(Context context) {
        super(context);
        paint.setTextSize(UIUtil.dip2px(context, 16.0));
        padding = UIUtil.dip2px(context, 10.0);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public int getClipColor() {
        return clipColor;
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics font = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(font.descent - font.ascent) + padding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - paint.measureText(text)) / 2f;
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2f;
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        if (clipEnd <= clipStart) return;
        canvas.save();
        canvas.clipRect(clipStart * getWidth(), 0, clipEnd * getWidth(), getHeight());
        paint.setColor(clipColor);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    // Moving right, the covered part slides out of the left title through its right edge and into
    // the right title through its left edge; moving left, the other way round.
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        clipStart = leftToRight ? leavePercent : 0f;
        clipEnd = leftToRight ? 1f : 1f - leavePercent;
        invalidate();
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        clipStart = leftToRight ? 0f : 1f - enterPercent;
        clipEnd = leftToRight ? enterPercent : 1f;
        invalidate();
    }
}
