/*
 * Binds PaymentTransactionsDetails to item_payment_history rows, showing the status, order id,
 * date, final price and membership plan. The status is red when it equals "failed" in any letter
 * case and blue otherwise.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.PaymentTransactionsDetails;
import daldatix.khataforbusiness.utility.StringHelper;

import java.util.List;

public class PaymentTxnListAdapter extends BaseAdapter {

    public List<PaymentTransactionsDetails> arrayList;
    /**
     * Used to look up colors in getView.
     */
    public Context context;

    public PaymentTxnListAdapter(Context context, List<PaymentTransactionsDetails> details) {
        this.arrayList = details;
        this.context = context;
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
        // This is the first index of an equal element, so equal transactions share an id.
        return arrayList.indexOf(arrayList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_payment_history, parent, false);
        }

        // Every text view below is set in each branch, so no text from a recycled row stays
        // behind.
        PaymentTransactionsDetails details = arrayList.get(position);
        TextView statusTV = convertView.findViewById(R.id.status_payment_text_view);
        String status = details.getStatusString();
        // An invalid status empties the text but keeps the color last set on this recycled view;
        // with no text, that color has no visible effect.
        if (StringHelper.validateWithStringNull(status)) {
            statusTV.setText(status);

            // The match ignores case, so "FAILED" and "Failed" are also shown in red.
            if (status.equalsIgnoreCase("failed")) {
                statusTV.setTextColor(context.getResources().getColor(R.color.red_custom));
            } else {
                statusTV.setTextColor(context.getResources().getColor(R.color.text_blue));
            }
        } else {
            statusTV.setText("");
        }


        TextView textViewIDNum = convertView.findViewById(R.id.id_num);
        TextView textViewDate = convertView.findViewById(R.id.date);
        TextView textViewAmount = convertView.findViewById(R.id.amount);
        TextView textViewPlan = convertView.findViewById(R.id.plan);
        String date = details.getOrderDate();
        // A missing date is treated like an empty date. The literal text "null" is
        // treated like an empty date.
        if ((date == null || "null".equalsIgnoreCase(date) || date.isEmpty())){
            textViewDate.setText("");
        }else {
            textViewDate.setText(date);
        }
        // Joining with "" turns each value into text, so a null order id, price or plan shows as
        // "null".
        textViewIDNum.setText(details.getOrderId()+"");
        textViewAmount.setText("" + details.getFinalPrice());
        textViewPlan.setText("" + details.getMembership());

        return convertView;
    }
}
