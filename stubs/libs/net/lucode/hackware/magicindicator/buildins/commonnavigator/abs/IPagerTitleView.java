// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator), written from
// this app's calls: a title view (a View) told how selected it is.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The selection moves away from this title; leavePercent 1 means fully gone. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The selection moves onto this title; enterPercent 1 means fully there. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
