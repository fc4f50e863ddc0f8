// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator), written from
// this app's calls: a view drawn behind the titles that marks the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    /** The title views (null where the adapter gave none), laid out in this view's coordinates. */
    void onTitlesLaidOut(List<View> titles);

    /** The selection is between title position and position + 1, positionOffset of the way. */
    void onPageScrolled(int position, float positionOffset);
}
