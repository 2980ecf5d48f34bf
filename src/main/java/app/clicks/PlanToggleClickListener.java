/*
 * Stores one row's membership, expanded flag, two image views and position when the listener is
 * created, and on a click passes them, with the clicked view, to the adapter's toggleExpansion.
 * The adapter holds all the toggle logic; this object only carries the arguments for that row.
 */
package app.clicks;

import daldatix.khataforbusiness.acticvity.CurrentPlanDetailsActivity;
import daldatix.khataforbusiness.response.MemberShipDetailsWithFeatures;

public final class PlanToggleClickListener implements android.view.View.OnClickListener {

    private final CurrentPlanDetailsActivity.CurrentPlanAdapter adapter;
    private final MemberShipDetailsWithFeatures membership;
    /**
     * The field is final, so every click passes the state captured when this listener was built,
     * not any value set later.
     */
    private final boolean expanded;
    private final android.widget.ImageView firstImage;
    private final android.widget.ImageView secondImage;
    private final int position;

    public PlanToggleClickListener(CurrentPlanDetailsActivity.CurrentPlanAdapter adapter,
                            MemberShipDetailsWithFeatures membership,
                            boolean expanded,
                            android.widget.ImageView firstImage,
                            android.widget.ImageView secondImage,
                            int position) {
        this.adapter = adapter;
        this.membership = membership;
        this.expanded = expanded;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.position = position;
    }

    @Override
    public final void onClick(android.view.View v) {
        adapter.toggleExpansion(membership, expanded, firstImage, secondImage, position, v);
    }
}
