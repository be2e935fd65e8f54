// Stand-in for the support library's android.support.v13.app.FragmentPagerAdapter over framework
// fragments. A page is a fragment added to the pager (the pager's id is the container id) and
// detached when another page is shown.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Pages that are framework fragments, made once each and re-attached when shown again.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** A new fragment for the page at position. */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        transaction = fragmentManager.beginTransaction();
    }

    /** Re-attaches the page's fragment, or adds a new one from getItem. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        transaction.detach((Fragment) page);
    }

    /** Commits the page changes and runs them at once. */
    @Override
    public void finishUpdate(ViewGroup container) {
        transaction.commitAllowingStateLoss();
        transaction = null;
        fragmentManager.executePendingTransactions();
    }
}
