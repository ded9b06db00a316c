package androidx.core.view;

import android.view.View;

/**
 * Adds consumed: the parent adds the distance it used to consumed[0] and consumed[1].
 */
public interface NestedScrollingParent3 extends NestedScrollingParent2 {
    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
