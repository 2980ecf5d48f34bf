/*
 * Fills ListView rows with customers, showing the name, mobile number, join date, an optional
 * token number and a balance. Positive balances get an explicit plus sign and green color, and
 * zero is green with no sign. Negatives are red and keep the sign they carry. Rows reuse a
 * recycled convertView when one is given. The mobile field and the token container are shown or
 * hidden on every call to clear what an earlier row set.
 */
package daldatix.khataforbusiness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;

import java.util.List;

//Custom Adaptor for Showing List of all the customers
public class CustomerListAdaptor extends BaseAdapter {
    //List of customers shown
    public List<CustomerDetails> arrayList;

    //Parametrised Constructor
    public CustomerListAdaptor(List<CustomerDetails> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index holding an equal item, which equals the position unless an
        // earlier item is equal.
        return arrayList.indexOf(arrayList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Inflate the row layout when no view is recycled
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_list_item, parent, false);
        }
        TextView tvJoinDate, tvAmount, textViewMobile, tvNam, tvTokenNo;
        RelativeLayout relTokenNumber;

        //Customer at this position
        CustomerDetails customerDetails = arrayList.get(position);
        tvNam = convertView.findViewById(R.id.user_name_new_tv);
        textViewMobile = convertView.findViewById(R.id.user_mobile_new_tv);
        relTokenNumber = convertView.findViewById(R.id.seriallyt_relative);
        tvTokenNo = convertView.findViewById(R.id.serial_number_new);
        tvJoinDate = convertView.findViewById(R.id.user_join_date_new);
        tvAmount = convertView.findViewById(R.id.user_amount_new);

        tvNam.setText(customerDetails.getCustomerName());
        String mobile = customerDetails.getCustomerMobile();
        String token_number = customerDetails.getTokenNumber();

        // Condition used for showing Mobile Number
        if (StringHelper.validateWithStringNull(mobile) && !mobile.isEmpty()) {
            textViewMobile.setText(mobile);
            textViewMobile.setVisibility(View.VISIBLE);
        } else {
            textViewMobile.setText("");
            textViewMobile.setVisibility(View.GONE);
        }
        //Join date
        tvJoinDate.setText(customerDetails.getJoinDate());

        //Non-negative amounts are shown in green, negative ones in red
        if (Double.parseDouble(customerDetails.getAmount()) >= 0) {
            String amount;
            //for display amount
            if (Double.parseDouble(customerDetails.getAmount()) == 0.0) {
                amount = ViewConstant.INDIAN_RUPEE + " " + customerDetails.getAmount();
            } else {
                // The pattern removes a "+" and any spaces before it, so the prefix added below is
                // not doubled for a value like " +50" or "+50".
                if(customerDetails.getAmount().contains("+")){
                    String newAmt = customerDetails.getAmount().replaceAll(" *\\+","");
                    amount = ViewConstant.INDIAN_RUPEE + " +" + newAmt;
                }else{
                    // A positive value without a plus sign, such as 50, becomes the rupee constant
                    // followed by +50.
                    amount = ViewConstant.INDIAN_RUPEE + " +" + customerDetails.getAmount();
                }
            }
            tvAmount.setText(amount);
            tvAmount.setTextColor(parent.getContext().getResources().getColor(R.color.green_credit));
        } else {
            // Negative amounts already carry their minus sign, so -20 shows as the rupee constant
            // followed by -20, in red.
            tvAmount.setText(ViewConstant.INDIAN_RUPEE + " " + customerDetails.getAmount());
            tvAmount.setTextColor(parent.getContext().getResources().getColor(R.color.red_custom));
        }

        //condition showing Token Number
        if (token_number.length() > 0 && !token_number.equalsIgnoreCase("null")) {
            relTokenNumber.setVisibility(View.VISIBLE);
            // A leading space is added before the token text.
            tvTokenNo.setText(" " + customerDetails.getTokenNumber());
        } else {
            relTokenNumber.setVisibility(View.GONE);
        }
        return convertView;
    }
}
