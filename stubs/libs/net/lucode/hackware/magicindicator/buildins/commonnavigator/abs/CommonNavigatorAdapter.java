// Stand-in for MagicIndicator's CommonNavigatorAdapter (net.lucode.hackware.magicindicator),
// written from this app's calls: gives the navigator its titles and its indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    /** A View implementing IPagerTitleView, or null for no title. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** A View implementing IPagerIndicator, or null for no indicator. */
    public abstract IPagerIndicator getIndicator(Context context);
}
