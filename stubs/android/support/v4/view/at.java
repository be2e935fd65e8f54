// Stand-in for the support library's PagerAdapter: b() = getCount, a(ViewGroup, int) =
// instantiateItem; the other members (real names) are the ones the ViewPager stand-in calls.
package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Gives a pager its pages. A page change runs startUpdate, then destroyItem for the page shown
 * before, then instantiateItem for the new page, then finishUpdate.
 */
public abstract class at {

    /** getCount */
    public abstract int b();

    /** instantiateItem: puts the page for position into the container and returns it. */
    public abstract Object a(ViewGroup container, int position);

    public abstract void startUpdate(ViewGroup container);

    /** Takes the page returned by instantiateItem out of the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object page);

    public abstract void finishUpdate(ViewGroup container);
}
