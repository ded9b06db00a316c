package androidx.core.view;

import android.view.View;

/**
 * A nested scrolling parent that is told the input type (0 touch, 1 non-touch) of each scroll.
 */
public interface NestedScrollingParent2 {
    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
}
