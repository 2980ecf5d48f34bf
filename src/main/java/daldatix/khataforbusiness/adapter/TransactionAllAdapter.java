/*
 * Lists TransactionDetails across customers as rows of transaction_all_item_layout, showing
 * customer name, an optional mobile, time, a signed rupee amount, and remark and bill indicators.
 * Absent mobile and money values arrive as the text "null". getView checks for that text with a
 * case-insensitive comparison rather than testing for a null reference.
 */
package daldatix.khataforbusiness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.ViewConstant;

import java.util.List;

public class TransactionAllAdapter extends BaseAdapter {

    public List<TransactionDetails> transactionDetailsList;

    public TransactionAllAdapter(List<TransactionDetails> transactionDetailsList) {
        this.transactionDetailsList = transactionDetailsList;
    }

    @Override
    public int getCount() {
        return transactionDetailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return transactionDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Gives the index of the first equal element, the same as position for a list without
        // equal items.
        return transactionDetailsList.indexOf(transactionDetailsList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_all_item_layout, parent, false);
        }

        TextView txnMobileTv = convertView.findViewById(R.id.txn_mobile_item_tv);
        ImageView txnBillImage = convertView.findViewById(R.id.billStatus_item_img);
        ImageView remarkStatusImageView = convertView.findViewById(R.id.remarkStatus_item_img);
        TextView txnTimeTv = convertView.findViewById(R.id.txn_time_item_tv);
        TextView txnMoneyTv = convertView.findViewById(R.id.txn_money_item_tv);
        TextView txnUserNameTv = convertView.findViewById(R.id.userName_item_tv);

        TransactionDetails transactionDetails = transactionDetailsList.get(position);

        // getRemark must not return null, since isEmpty is called on it directly; any non-empty
        // remark, even one of spaces only, shows the icon.
        if (!transactionDetails.getRemark().isEmpty()) {
            remarkStatusImageView.setVisibility(View.VISIBLE);
        }
        else {
            remarkStatusImageView.setVisibility(View.GONE);
        }

        if (transactionDetails.getCustomerName() != null) {
            txnUserNameTv.setText(transactionDetails.getCustomerName());
        } else {
            txnUserNameTv.setText("");
        }

        // Only whether the URL list exists is checked, so an empty list still shows the bill
        // image.
        if (transactionDetails.getBillUrls() != null){
            txnBillImage.setVisibility(View.VISIBLE);
        } else {
            txnBillImage.setVisibility(View.GONE);
        }

        // getMobile must not return null; only the literal text "null", in any letter case, hides
        // the number.
        if (!transactionDetails.getMobile().equalsIgnoreCase("null")) {
            txnMobileTv.setVisibility(View.VISIBLE);
            txnMobileTv.setText(transactionDetails.getMobile());
        } else {
            txnMobileTv.setVisibility(View.GONE);
        }

        txnTimeTv.setText(transactionDetails.getTime());
        // When money is the text "null", the amount is cleared and the method returns before
        // parsing, so the color step is skipped.
        if ("null".equalsIgnoreCase(transactionDetails.getMoney())) {
            txnMoneyTv.setText("");
            return convertView;
        }
        // Any other money text must parse as a double, and the raw string is shown with the rupee
        // prefix. For example "-75" gives "₹ -75" in red, and "0" is also red, since only values
        // above zero are green.
        double money = Double.parseDouble(transactionDetails.getMoney());
        txnMoneyTv.setText("" + ViewConstant.INDIAN_RUPEE + " " + transactionDetails.getMoney());
        int color;
        if (money > 0) {
            color = parent.getContext().getResources().getColor(R.color.green_credit);
        } else {
            color = parent.getContext().getResources().getColor(R.color.lapp_red);
        }
        txnMoneyTv.setTextColor(color);
        return convertView;
    }
}
