/*
 * Renders customer search results in a ListView, one CustomerDetails per row, showing the name,
 * mobile number, token number, join date and a colored balance. A missing mobile or token arrives
 * as the literal text null, and the join date as a Java null; each of these fields is hidden in
 * that case. The balance string is parsed only to choose the color and is displayed as received.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.ViewConstant;

import java.util.List;

public class CustomAdaptorForSearchByName extends BaseAdapter {
    public Context context;
    //List of customers shown
    public List<CustomerDetails> customerDetailList;

    //Parametrised Constructor
    public CustomAdaptorForSearchByName(Context context, List<CustomerDetails> customerDetailList) {
        this.context = context;
        this.customerDetailList = customerDetailList;
    }

    @Override
    public int getCount() {
        return customerDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index holding an equal item, which is the position unless an earlier
        // item is equal.
        return customerDetailList.indexOf(customerDetailList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Inflate the row layout when no view is recycled
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_search_by_name_customer, parent, false);

        TextView amount, tvDate, tvName, tvMob, tvToken;
        RelativeLayout relTokenNumber;
        // initializing the textView by findViewById of Each items
        tvName = convertView.findViewById(R.id.user_name_customer);
        tvMob = convertView.findViewById(R.id.user_mob);
        relTokenNumber = convertView.findViewById(R.id.seriallyt);
        tvDate = convertView.findViewById(R.id.user_join_date);
        amount = convertView.findViewById(R.id.user_amount);
        tvToken = convertView.findViewById(R.id.serial_number);

        //Customer at this position
        CustomerDetails customerTransactionData = customerDetailList.get(position);
        tvName.setText(customerTransactionData.getCustomerName());

        //For Show and Hide of Mobile Number
        if (!customerTransactionData.getCustomerMobile().equalsIgnoreCase("null")) {
            tvMob.setText(customerTransactionData.getCustomerMobile());
            tvMob.setVisibility(View.VISIBLE);
        } else {
            tvMob.setVisibility(View.GONE);
        }

        //For Show and Hide of token Number
        if (customerDetailList.size() > 0 && !customerTransactionData.getTokenNumber().trim().equals("null")) {
            tvToken.setText(customerTransactionData.getTokenNumber());
            relTokenNumber.setVisibility(View.VISIBLE);
        } else {
            relTokenNumber.setVisibility(View.GONE);
        }

        //For Show and Hide of Join Date
        if (customerDetailList.size() > 0 && customerTransactionData.getJoinDate() != null) {
            tvDate.setText(customerTransactionData.getJoinDate());
            tvDate.setVisibility(View.VISIBLE);
        } else {
            tvDate.setVisibility(View.GONE);
        }
        //setting initial values for credit or debit
        double textAmount;

        // The amount text must be numeric, or parseDouble throws NumberFormatException. Zero and
        // positive values are green and negatives red: 0 is green, while -15.5 is red.
        if (Double.parseDouble(customerTransactionData.getAmount()) >= 0) {
            textAmount = Double.parseDouble(customerTransactionData.getAmount());
            // The original string is displayed after the rupee constant, not the parsed value.
            amount.setText(ViewConstant.INDIAN_RUPEE + " " + customerTransactionData.getAmount());
            amount.setTextColor(context.getResources().getColor(R.color.green_credit));
        } else {
            amount.setText(ViewConstant.INDIAN_RUPEE + " " + customerTransactionData.getAmount());
            amount.setTextColor(context.getResources().getColor(R.color.red_custom));
        }
        return convertView;
    }
}
