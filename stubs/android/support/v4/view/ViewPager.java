// Stand-in for the support library's android.support.v4.view.ViewPager: a FrameLayout showing the
// adapter's current page (no swiping).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time. Pages are put in once the pager is in a window (a
 * fragment page's container is looked up there); a pager without an id gets one, since fragment
 * pages name it as their container.
 */
public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Told when the pager's page changes. */
    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /** state is SCROLL_STATE_IDLE or SCROLL_STATE_SETTLING. */
        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    /** The page shown (from instantiateItem) and its position; null when none is. */
    private Object shownPage;
    private int shownPosition;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
    }

    /** Takes the old adapter's page out and shows the new adapter's first page. */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && shownPage != null) {
            this.adapter.startUpdate(this);
            this.adapter.destroyItem(this, shownPosition, shownPage);
            this.adapter.finishUpdate(this);
        }
        shownPage = null;
        this.adapter = adapter;
        currentItem = 0;
        showCurrentPage();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the page at item (kept within the adapter's pages) and tells the listener: scroll
     * state settling, page selected, page scrolled to, scroll state idle.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrentPage();
        if (listener != null) {
            listener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
            listener.onPageSelected(item);
            listener.onPageScrolled(item, 0f, 0);
            listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showCurrentPage();
    }

    private void showCurrentPage() {
        if (adapter == null || !isAttachedToWindow() || adapter.getCount() <= 0
                || (shownPage != null && shownPosition == currentItem)) {
            return;
        }
        adapter.startUpdate(this);
        if (shownPage != null) {
            adapter.destroyItem(this, shownPosition, shownPage);
        }
        shownPage = adapter.instantiateItem(this, currentItem);
        shownPosition = currentItem;
        adapter.finishUpdate(this);
    }
}
