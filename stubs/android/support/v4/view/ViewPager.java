// Stand-in for the support library's android.support.v4.view.ViewPager: a FrameLayout showing the
// adapter's current page (no swiping); a(cn) = setOnPageChangeListener.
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
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private at adapter;
    private cn listener;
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
    public void setAdapter(at adapter) {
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

    public at getAdapter() {
        return adapter;
    }

    /**
     * Shows the page at item (kept within the adapter's pages) and tells the listener: scroll
     * state settling, page selected, page scrolled to, scroll state idle.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.b() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrentPage();
        if (listener != null) {
            listener.b(SCROLL_STATE_SETTLING);
            listener.a(item);
            listener.a(item, 0f, 0);
            listener.b(SCROLL_STATE_IDLE);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** setOnPageChangeListener */
    public void a(cn listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showCurrentPage();
    }

    private void showCurrentPage() {
        if (adapter == null || !isAttachedToWindow() || adapter.b() <= 0
                || (shownPage != null && shownPosition == currentItem)) {
            return;
        }
        adapter.startUpdate(this);
        if (shownPage != null) {
            adapter.destroyItem(this, shownPosition, shownPage);
        }
        shownPage = adapter.a(this, currentItem);
        shownPosition = currentItem;
        adapter.finishUpdate(this);
    }
}
