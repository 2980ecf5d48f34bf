/*
 * Lists bills by their order only: the size of billList sets the row count, but its strings are
 * not displayed.
 */
package daldatix.khataforbusiness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import daldatix.khataforbusiness.R;

import java.util.List;

public class BillAdapter extends BaseAdapter {
    public List<String> billList;

    public BillAdapter(List<String> billList) {
        this.billList = billList;
    }

    @Override
    public int getCount() {
        return billList.size();
    }

    @Override
    public Object getItem(int position) {
        return billList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return billList.indexOf(billList.get(position));
    }

    //Shows a numbered bill label for each row
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_item_layout, parent, false);

        TextView serialTv = convertView.findViewById(R.id.bill_no_tv);
        // The label is the bill_no_text resource followed by a 1-based number. Position 0 reads as
        // that text plus 1, and position 4 as that text plus 5.
        String billTv = parent.getContext().getString(R.string.bill_no_text) + (position + 1);
        serialTv.setText(billTv);
        return convertView;
    }

}
