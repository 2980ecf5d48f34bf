/*
 * Shows a list of GroupResponse rows, each with the group's name, its customer count followed by
 * the localized "customers" string, and a delete button. The button deletes nothing itself. It
 * calls GroupInteraction.deleteGroupDialog with the group's name, id and row position, and the
 * implementer decides what follows.
 */
package daldatix.khataforbusiness.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.GroupResponse;

import java.util.List;

/**
 * Lists groups with their customer count, each with a delete button that is handed to
 * GroupInteraction.
 */
public class GroupAdapter extends BaseAdapter {
    public List<GroupResponse> groupResponseList;
    public GroupInteraction groupInteraction;

    public GroupAdapter(List<GroupResponse> groupResponseList, GroupInteraction groupInteraction) {
        this.groupResponseList = groupResponseList;
        this.groupInteraction = groupInteraction;
    }

    @Override
    public int getCount() {
        return groupResponseList.size();
    }

    @Override
    public Object getItem(int i) {
        return groupResponseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_dialog_item_layout, viewGroup, false);
        }
        Resources resources = viewGroup.getContext().getResources();
        GroupResponse groupResponse = groupResponseList.get(i);
        TextView nameItemTv = view.findViewById(R.id.group_dialog_name_item_tv);
        TextView countItemTv = view.findViewById(R.id.group_dialog_user_count_item_tv);
        Button deleteGroupBtn = view.findViewById(R.id.assign_group_btn_item);
        nameItemTv.setText(groupResponse.getGroupName());
        // E.g. a count of 4 shows "4 " followed by the customers string.
        countItemTv.setText(groupResponse.getCustomerCount() + " " + resources.getString(R.string.customers));
        deleteGroupBtn.setText(resources.getString(R.string.del));
        // Not focusable, so a tap elsewhere on the row still reaches the list's item click.
        deleteGroupBtn.setFocusable(false);
        // The position is the one from this getView call, so it points into groupResponseList only
        // while that list is unchanged.
        deleteGroupBtn.setOnClickListener(v -> groupInteraction.deleteGroupDialog(groupResponse.getGroupName(), groupResponse.getGroupId(), i));
        return view;
    }

    public interface GroupInteraction {
        /**
         * Receives the name, id and list position of the row whose delete button was tapped.
         */
        void deleteGroupDialog(String groupName, String groupId, int position);
    }
}
