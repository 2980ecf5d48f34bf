/*
 * Lists groups with their user count and an assign or remove button, and hands button clicks to a
 * UserGroupInteraction callback. Each row's label and background come from the group's isConnected
 * flag. The click passes the group, the button and the opposite of that flag, so the callback
 * receives the state being asked for.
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

public class UserGroupAdapter extends BaseAdapter {
    public List<GroupResponse> groupResponseList;
    /**
     * May be null; clicks are then ignored.
     */
    public UserGroupInteraction userGroupInteraction;
   public UserGroupAdapter(List<GroupResponse> groupResponseList, UserGroupInteraction userGroupInteraction){
       this.groupResponseList = groupResponseList;
       this.userGroupInteraction = userGroupInteraction;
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
        return groupResponseList.indexOf(groupResponseList.get(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_dialog_item_layout, viewGroup, false);
        }
        // Resources are taken from the parent's context because the adapter keeps no Context of
        // its own.
        Resources resources = viewGroup.getContext().getResources();
        GroupResponse groupResponse = groupResponseList.get(i);
        TextView userCountItemTv = view.findViewById(R.id.group_dialog_user_count_item_tv);
        TextView nameItemTv = view.findViewById(R.id.group_dialog_name_item_tv);
        Button assignGroupBtn  = view.findViewById(R.id.assign_group_btn_item);
        // E.g. a count of 4 gives "4 " followed by the localized assigned-users text.
        userCountItemTv.setText(groupResponse.getUserCount()+" "+resources.getString(R.string.user_assigned_to_this_group));
        nameItemTv.setText(groupResponse.getGroupName());

        // Connected groups offer removal on a grey background; the rest offer assignment on a
        // green one.
        if(groupResponse.isConnected()) {
            assignGroupBtn.setText(resources.getString(R.string.remove_text));
            assignGroupBtn.setBackground(resources.getDrawable(R.drawable.rounded_4dp_light_grey));
        }else{
            assignGroupBtn.setText(resources.getString(R.string.assign_text));
            assignGroupBtn.setBackground(resources.getDrawable(R.drawable.button_back_green_4dp));
        }
        // Nothing here changes isConnected or the button, so the row keeps its look until the
        // group's flag changes and the row is bound again.
        assignGroupBtn.setOnClickListener(view1 -> {
            if(userGroupInteraction==null) return;
            userGroupInteraction.onAssignOrRemoveFromGroup(groupResponse, assignGroupBtn, !groupResponse.isConnected());
        });
        return view;
    }
    /**
     * The third argument is the negation of the group's current flag: true when the group is not
     * yet connected, meaning the click asks to assign.
     */
    public interface UserGroupInteraction  {
        void onAssignOrRemoveFromGroup(GroupResponse groupResponse, Button assignGroupBtn, boolean isConnected);
    }
}
