/*
 * Turns list scroll callbacks and scroll deltas into direction and position events posted on the
 * global event bus. Direction events carry true for up. A growing first visible index or a
 * positive dy posts up=false, a shrinking index or a negative dy posts up=true, and no change
 * posts nothing.
 */
package app.common;

import android.widget.AbsListView;

import app.util.GlobalEventBus;

public class ScrollEventPublisher {
    /**
     * Starts at 0, so a first onScroll call with a first visible item above 0 reports a downward
     * scroll.
     */
    private int lastFirstVisibleItem;

    public static class ScrollDirectionEvent {
        public boolean up;

        public ScrollDirectionEvent(boolean up) {
            this.up = up;
        }
    }

    public static class ScrollPositionEvent {
        public int position;

        public ScrollPositionEvent(int position) {
            this.position = position;
        }
    }

    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > this.lastFirstVisibleItem) {
            GlobalEventBus.getBus().post(new ScrollDirectionEvent(false));
        } else if (firstVisibleItem < this.lastFirstVisibleItem) {
            GlobalEventBus.getBus().post(new ScrollDirectionEvent(true));
        }
        // Stored after the comparison, so the next call compares against this position.
        this.lastFirstVisibleItem = firstVisibleItem;
    }

    public void postPosition(int position) {
        GlobalEventBus.getBus().post(new ScrollPositionEvent(position));
    }

    public void postScrollDirection(int dx, int dy) {
        if (dy > 0) {
            GlobalEventBus.getBus().post(new ScrollDirectionEvent(false));
        } else if (dy < 0) {
            GlobalEventBus.getBus().post(new ScrollDirectionEvent(true));
        }
    }
}
