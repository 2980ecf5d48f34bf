/*
 * Binds ReminderResponse items to ListView rows of item_reminder_list, showing each person's name,
 * a first-letter badge, an optional mobile number and a day value. The badge color comes from a
 * palette that the constructor loads once through the application context. The color is picked by
 * position modulo 10, so colors repeat every ten rows. Rows are recycled, so each getView call
 * resets every text and visibility it touches.
 */
package daldatix.khataforbusiness.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.response.ReminderResponse;
import daldatix.khataforbusiness.utility.MyApplication;
import daldatix.khataforbusiness.utility.StringHelper;

import java.util.List;

public class ReminderListAdapter extends BaseAdapter {

    public List<ReminderResponse> reminderResponsesList;
    public List<Integer> colorArray;

    public ReminderListAdapter(List<ReminderResponse> reminderResponsesList) {
        this.reminderResponsesList = reminderResponsesList;
        // The palette is fetched through MyApplication's static context, so the constructor needs
        // no Context argument; getView still checks the palette for null before coloring.
        this.colorArray = BackgroundUtils.getColorArray(MyApplication.getAppContext());
    }

    @Override
    public int getCount() {
        return reminderResponsesList.size();
    }

    @Override
    public Object getItem(int position) {
        return reminderResponsesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to the one at this position, which equals
        // position whenever the list holds no equal items.
        return reminderResponsesList.indexOf(reminderResponsesList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder_list, parent, false);
        }

        TextView mobileNumberTv = convertView.findViewById(R.id.mobile_number_reminder);
        TextView mobileLabelTv = convertView.findViewById(R.id.mobile_no_tv);
        TextView nameTv = convertView.findViewById(R.id.name_reminder);
        TextView dayTv = convertView.findViewById(R.id.day_reminder);
        TextView firstLetterTv = convertView.findViewById(R.id.first_letter_reminder_list);
        CardView firstLetterCard = convertView.findViewById(R.id.card_first_letter_reminder);

        ReminderResponse reminderResponse = reminderResponsesList.get(position);
        String mobileNumber = reminderResponse.getMobileNumber();
        String name = reminderResponse.getName();

        // Ten colors are cycled, so position 23 uses index 3; the palette needs at least ten
        // entries for colorArray.get to succeed.
        int index = position % 10;

        Log.d("mobileNumberTv",""+name);
        // The label and the number are shown or hidden together, so a recycled row with no number
        // does not keep a stale label.
        if (StringHelper.validateWithStringNull(mobileNumber) && !mobileNumber.isEmpty()) {
            mobileNumberTv.setText(mobileNumber);
            mobileLabelTv.setVisibility(View.VISIBLE);
            mobileNumberTv.setVisibility(View.VISIBLE);
        } else {
            mobileNumberTv.setText("");
            mobileLabelTv.setVisibility(View.GONE);
            mobileNumberTv.setVisibility(View.GONE);
        }

        if (StringHelper.validateWithStringNull(name) && !name.isEmpty()) {
            nameTv.setText(name);
            // The badge shows the name's first character with no case change, e.g. "ravi" gives
            // "r".
            firstLetterTv.setText("" + name.substring(0, 1));
        } else {
            nameTv.setText("");
            firstLetterTv.setText("");
        }
        if (colorArray != null) {
            firstLetterCard.setCardBackgroundColor(colorArray.get(index));
        }

        // Prefixing with an empty string converts the day value to text before it is set.
        dayTv.setText("" + reminderResponse.getDay());
        return convertView;
    }
}
