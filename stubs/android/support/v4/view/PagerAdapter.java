// Stand-in for the support library's android.support.v4.view.PagerAdapter: the members the
// ViewPager stand-in calls.
package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Gives a pager its pages. A page change runs startUpdate, then destroyItem for the page shown
 * before, then instantiateItem for the new page, then finishUpdate.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    /** Puts the page for position into the container and returns it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void startUpdate(ViewGroup container);

    /** Takes the page returned by instantiateItem out of the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object page);

    public abstract void finishUpdate(ViewGroup container);
}
