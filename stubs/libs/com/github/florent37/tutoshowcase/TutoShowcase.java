// Stand-in for com.github.florent37:tutoshowcase's TutoShowcase (not served by the registries used here): a plain
// full-screen overlay over the activity holding the given layout; a tap on the overlay dismisses it.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TutoShowcase {
    private final Activity activity;
    private final FrameLayout overlay;
    private Listener listener;

    public interface Listener {
        void onDismissed();
    }

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> dismiss());
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * This stub's setContentView returns nothing, unlike the library's, which returns the
     * TutoShowcase so that calls can be chained.
     */
    public void setContentView(int layoutId) {
        overlay.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutId, overlay, true);
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        overlay.setFitsSystemWindows(fitsSystemWindows);
    }

    public void setBackgroundColor(int color) {
        overlay.setBackgroundColor(color);
    }

    public void onClickContentView(int viewId, View.OnClickListener clickListener) {
        View view = overlay.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    public void show() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }
}
