// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator), written from
// this app's calls: a row of the adapter's title views over its indicator. In adjust mode the
// titles share the width equally; otherwise they keep their own width and the row scrolls to keep
// the selected title in view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private final List<View> titles = new ArrayList<>();
    private IPagerIndicator indicator;
    private HorizontalScrollView scrollView;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int position;
    private float positionOffset;
    private float lastScroll;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (getParent() != null) build();
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public boolean getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        if (getParent() != null) build();
    }

    /** Builds the titles and the indicator from the adapter, and selects the first title. */
    public void build() {
        removeAllViews();
        titles.clear();
        indicator = null;
        scrollView = null;
        if (adapter == null) return;
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        IPagerIndicator pagerIndicator = adapter.getIndicator(context);
        if (pagerIndicator instanceof View) {
            indicator = pagerIndicator;
            content.addView((View) pagerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            View view = title instanceof View ? (View) title : null;
            titles.add(view);
            if (view == null) continue;
            row.addView(view, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        content.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (count > 0) onPageSelected(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // MagicIndicator's real CommonNavigator gives its indicator a list of PositionData holding
        // each title's bounds, through onPositionDataProvide. This stub passes the title views
        // themselves, with null where the adapter gave no title.
        if (indicator != null) indicator.onTitlesLaidOut(titles);
        if (changed) scrollToSelection();
    }

    private IPagerTitleView title(int index) {
        return index >= 0 && index < titles.size() ? (IPagerTitleView) titles.get(index) : null;
    }

    public void onPageSelected(int index) {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = title(i);
            if (title == null) continue;
            if (i == index) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
        // With no scroll under way (a tap, or a jump without animation), settle on the page now.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) onPageScrolled(index, 0f);
    }

    /**
     * The selection is positionOffset of the way from title position to position + 1: the left
     * one of the two holds 1 - positionOffset of it, the right one positionOffset, the others none.
     */
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        float scroll = position + positionOffset;
        boolean leftToRight = scroll >= lastScroll;
        lastScroll = scroll;
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = title(i);
            if (title == null) continue;
            if (i == position) {
                if (leftToRight) title.onLeave(i, count, positionOffset, true);
                else title.onEnter(i, count, 1f - positionOffset, false);
            } else if (i == position + 1) {
                if (leftToRight) title.onEnter(i, count, positionOffset, true);
                else title.onLeave(i, count, 1f - positionOffset, false);
            } else {
                title.onLeave(i, count, 1f, leftToRight);
            }
        }
        // The library's IPagerIndicator also gets positionOffsetPixels, plus onPageSelected and
        // onPageScrollStateChanged calls. This stub passes only the position and the offset.
        if (indicator != null) indicator.onPageScrolled(position, positionOffset);
        scrollToSelection();
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    /** Centres the selection in the scrolling row (not in adjust mode, where all titles show). */
    private void scrollToSelection() {
        if (scrollView == null || position < 0 || position >= titles.size()) return;
        View from = titles.get(position);
        View to = position + 1 < titles.size() ? titles.get(position + 1) : null;
        if (from == null) return;
        float fromCenter = (from.getLeft() + from.getRight()) / 2f;
        float center = to == null ? fromCenter
                : fromCenter + ((to.getLeft() + to.getRight()) / 2f - fromCenter) * positionOffset;
        scrollView.scrollTo((int) (center - getWidth() / 2f), 0);
    }
}
