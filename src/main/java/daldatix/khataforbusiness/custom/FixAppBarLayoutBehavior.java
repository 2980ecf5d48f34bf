/*
 * Extends the AppBarLayout scroll behaviour to halt non-touch (fling) nested scrolling once the
 * app bar reaches either end of its range. Each nested-scroll callback runs the default handling
 * first and then passes its vertical delta to one shared check.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {



    public FixAppBarLayoutBehavior(){
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // The pre-scroll pass checks the full dy, while onNestedScroll below checks only the
        // leftover dyUnconsumed.
        stopNestedScrollIfNeeded(dy,child,target,type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopNestedScrollIfNeeded(dyUnconsumed,child, target,type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target,int type){
        if(type== ViewCompat.TYPE_NON_TOUCH){
            // An offset of 0 means fully expanded and -getTotalScrollRange() means fully
            // collapsed. With a range of 200, an offset of -200 and dy 30, the fling is stopped.
            int currentOffset = getTopAndBottomOffset();
            if(dy<0 && currentOffset==0){
                ViewCompat.stopNestedScroll(target,ViewCompat.TYPE_NON_TOUCH);
            }
            else if(dy>0 && currentOffset== -child.getTotalScrollRange()){
                ViewCompat.stopNestedScroll(target,ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
