// Stand-in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware.magicindicator),
// written from this app's calls: moves the indicator's selection when the app switches fragments.
package net.lucode.hackware.magicindicator;

public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    /** Selects the title at this index, as a ViewPager settling on that page would. */
    public void handlePageSelected(int selectedIndex) {
        magicIndicator.onPageSelected(selectedIndex);
    }
}
