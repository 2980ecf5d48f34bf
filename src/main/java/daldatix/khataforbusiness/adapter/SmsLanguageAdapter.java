/*
 * Shows SmsResponse entries as selectable cards of sms_template_list_item_layout, each with a
 * language name and the message text. The selected look is read from each item's isChecked flag.
 * The owner therefore changes the selection by updating those flags and refreshing the list. A
 * checked item gets the blue rounded background and a visible marker image.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.SmsResponse;

import java.util.List;

public class SmsLanguageAdapter extends BaseAdapter {

    public Context context;
    public List<SmsResponse> smsResponseList;

    public SmsLanguageAdapter(Context context, List<SmsResponse> smsResponseList) {
        this.context = context;
        this.smsResponseList = smsResponseList;
    }

    @Override
    public int getCount() {
        return smsResponseList.size();
    }

    @Override
    public Object getItem(int position) {
        return smsResponseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding an equal element, which equals position when the list
        // has no equal items.
        return smsResponseList.indexOf(smsResponseList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_template_list_item_layout, parent, false);
        }

        SmsResponse smsResponse = smsResponseList.get(position);

        LinearLayout linearSmsItem = convertView.findViewById(R.id.linear_sms_item);
        TextView smsLanguageTv = convertView.findViewById(R.id.language_sms_tv);
        TextView smsDescriptionTv = convertView.findViewById(R.id.language_description_tv);
        ImageView selectedLanguageImg = convertView.findViewById(R.id.selected_sms_lang_img);

        // Concatenating with an empty string turns a null language name into the text "null".
        smsLanguageTv.setText(""+smsResponse.getLanguageName());
        smsDescriptionTv.setText(smsResponse.getMessage());
        // Both branches set the background and the marker, so a recycled card never keeps the
        // previous item's selection look.
        if (smsResponse.isChecked()){
            linearSmsItem.setBackground(context.getResources().getDrawable(R.drawable.circular_layout_sms_item_blue));
            selectedLanguageImg.setVisibility(View.VISIBLE);
        } else {
            linearSmsItem.setBackground(context.getResources().getDrawable(R.drawable.circular_layout_sms_item));
            selectedLanguageImg.setVisibility(View.GONE);
        }
        return convertView;
    }
}
