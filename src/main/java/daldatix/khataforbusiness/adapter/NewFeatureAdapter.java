/*
 * Shows NewFeatureResponse items as a numbered list in new_feature_layout rows, reusing the row
 * view the list widget passes back.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.NewFeatureResponse;

import java.util.List;

public class NewFeatureAdapter extends BaseAdapter {

    public List<NewFeatureResponse> featureResponseList;
    public Context context;

    public NewFeatureAdapter(List<NewFeatureResponse> list, Context context) {
        this.featureResponseList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return featureResponseList.size();
    }

    @Override
    public Object getItem(int position) {
        return featureResponseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // This is the first index of an equal element, so duplicates share the id of the earliest
        // one.
        return featureResponseList.indexOf(featureResponseList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_feature_layout, parent, false);
        }

        NewFeatureResponse featureItem = featureResponseList.get(position);
        TextView titleTv = convertView.findViewById(R.id.new_feature_title_tv);
        TextView descriptionTv = convertView.findViewById(R.id.new_feature_desc_tv);
        TextView serialNumberTv = convertView.findViewById(R.id.serial_number_features_tv);

        // Evaluation runs left to right, so position + 1 is added before the string is joined;
        // position 0 shows "1.  ".
        serialNumberTv.setText(position + 1 + ".  ");
        // Appending "" turns a null title or description into the literal text "null" instead of
        // passing null to setText.
        titleTv.setText(featureItem.getFeatureTitle() + "");
        descriptionTv.setText(featureItem.getFeatureDescrition() + "");

        return convertView;
    }
}
