/*
 * Sends every group click from an expandable list to MemberShipList.consumeGroupClick, using one
 * shared instance that holds no state.
 */
package app.clicks;

import android.widget.ExpandableListView;

import daldatix.khataforbusiness.acticvity.MemberShipList;

public final class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    public static final GroupClickListener instance = new GroupClickListener();

    private GroupClickListener() { }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
        MemberShipList.consumeGroupClick(parent, v, groupPosition, id);
        // Returning true marks the click as handled, so the list does not expand or collapse the
        // group on its own.
        return true;
    }
}
