// Stand-in for the support library's ViewPager.OnPageChangeListener.
package android.support.v4.view;

/**
 * Told when the pager's page changes.
 */
public interface cn {

    /** onPageSelected */
    void a(int position);

    /** onPageScrolled */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** onPageScrollStateChanged: 0 idle, 2 settling. */
    void b(int state);
}
