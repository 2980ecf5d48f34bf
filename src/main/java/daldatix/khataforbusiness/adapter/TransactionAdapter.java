/*
 * Renders a customer's TransactionDetails as rows of customer_transaction_list_item, showing
 * amount, time, running balance, an expandable remark, a bill icon and, for multi-user shops,
 * which user recorded the entry. The multi-user setting is read from shared preferences once, in
 * the constructor. The remark's open or closed state lives on each TransactionDetails: the arrow's
 * click handler flips that flag and calls notifyDataSetChanged, and the next getView pass reads
 * the flag back to show or hide the remark layout. setAmountOnTv formats and colors the balance,
 * and a deleted entry then overrides that balance text and greys out the row.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.StringHelper;

import java.util.List;

import org.json.JSONObject;

public class TransactionAdapter extends BaseAdapter {

    public Context context;
    public List<TransactionDetails> customerDetailsList;
    /**
     * Fixed for the adapter's lifetime, so a changed preference takes effect only in a new
     * adapter.
     */
    public boolean multiUserEnabled;

    public TransactionAdapter(Context context, List<TransactionDetails> customerDetailsList) {
        this.context = context;
        this.customerDetailsList = customerDetailsList;
        SharedPreferences sharedPreferences = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        multiUserEnabled = sharedPreferences.getBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER, false);
        Log.d("showUserDetails", "" + multiUserEnabled);
    }

    @Override
    public int getCount() {
        return customerDetailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the inflater does not apply layout parameters from the
            // item XML's root.
            convertView = inflater.inflate(R.layout.customer_transaction_list_item, null);
        }

        LinearLayout linearItemLayout = convertView.findViewById(R.id.linear_for_deleted_transaction);
        LinearLayout multiUserLayout = convertView.findViewById(R.id.multi_user_details);
        RelativeLayout remarkLayout = convertView.findViewById(R.id.relative_remark_layout_item);
        ImageView downArrowImg = convertView.findViewById(R.id.remark_down_arrow_img);
        TextView amountTv = convertView.findViewById(R.id.amount_text_view);
        TextView dateAndTimeTv = convertView.findViewById(R.id.date_and_time_text);
        TextView balanceTv = convertView.findViewById(R.id.balance_text_item);
        TextView remarkTv = convertView.findViewById(R.id.remark_tv_item_transaction);
        TextView multiUserTv = convertView.findViewById(R.id.multi_user_details_tv_item);
        ImageView billRemarkIcon = convertView.findViewById(R.id.bill_remark_icon);

        final TransactionDetails transactionDetails = customerDetailsList.get(position);
        // JSONObject.getString throws when a key is missing; the catch then clears the user text,
        // and any other exception in this block does the same.
        try {
            if (multiUserEnabled) {
                multiUserLayout.setVisibility(View.VISIBLE);
                JSONObject multiUserJsonObject = transactionDetails.getShopUserTransactionDetails();
                if (multiUserJsonObject != null) {
                    String name = multiUserJsonObject.getString("name");
                    String mobileNumber = multiUserJsonObject.getString("mobile_number");
                    String multiUserDetails = StringHelper.concatinateStringWithBracketsOnSecondString(mobileNumber, name);
                    multiUserTv.setText(multiUserDetails);
                } else {
                    multiUserTv.setText("");
                }
            } else
                multiUserLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            multiUserTv.setText("");
        }

        String remark = transactionDetails.getRemark();
        int arrowVisibility;
        // The arrow is offered only for a non-empty remark; without one the arrow is hidden and
        // the text is cleared.
        if (StringHelper.validateWithStringNull(remark) && !remark.isEmpty()) {
            remarkTv.setText(remark);
            arrowVisibility = View.VISIBLE;
        } else {
            arrowVisibility = View.GONE;
            remarkTv.setText("");
        }

        downArrowImg.setVisibility(arrowVisibility);
        // A new listener is set on each bind and captures this row's TransactionDetails, so a
        // recycled arrow toggles the item it now shows.
        downArrowImg.setOnClickListener(v -> {
            boolean showRemark;
            if (!transactionDetails.isShowRemark()){
                downArrowImg.setImageDrawable(context.getResources().getDrawable(R.drawable.up_arrow));
                showRemark = true;
            } else {
                downArrowImg.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow));
                showRemark = false;
            }
            transactionDetails.setShowRemark(showRemark);
            // Redrawing the list lets the block below apply the flag to the remark layout;
            // changing only the arrow image here would not show or hide the remark.
            notifyDataSetChanged();
        });

        int remarkVisibility;
        // The flag is read from the model, so each row keeps its remark state when views are
        // recycled or the list is redrawn.
        if (transactionDetails.isShowRemark()) {
            downArrowImg.setImageDrawable(context.getResources().getDrawable(R.drawable.up_arrow));
            remarkVisibility = View.VISIBLE;
        } else {
            remarkVisibility = View.GONE;
            downArrowImg.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow));
        }

        remarkLayout.setVisibility(remarkVisibility);

        dateAndTimeTv.setText(transactionDetails.getTime());
        String money = "";
        if(StringHelper.validateWithStringNull(transactionDetails.getMoney())){
            // The money string must parse as a double, and the text shown is the double's own
            // form. For example "500" shows as "500.0" in green, while "0" shows as "0.0" in red,
            // since only values above zero are green.
            double dMoney = Double.parseDouble(transactionDetails.getMoney());
            if(dMoney > 0 ) {
                amountTv.setTextColor(context.getResources().getColor(R.color.green_credit));
            }else {

                amountTv.setTextColor(context.getResources().getColor(R.color.lapp_red));
            }
            money = "" + dMoney;
        }
        amountTv.setText(money);

        // Called before the status check, so the deleted branch can overwrite its text and color
        // afterwards.
        setAmountOnTv(transactionDetails, balanceTv);

        if (StringHelper.validateWithStringNull(transactionDetails.getStatus())) {
            // The comparison ignores case, so "deleted" and "DELETED" both mark the row as
            // deleted.
            if (transactionDetails.getStatus().equalsIgnoreCase("DELETED")) {
                balanceTv.setText("Deleted");
                balanceTv.setTextColor(context.getResources().getColor(R.color.black_87));
                amountTv.setTextColor(context.getResources().getColor(R.color.black_20));
                dateAndTimeTv.setTextColor(context.getResources().getColor(R.color.black_20));
                linearItemLayout.setBackgroundColor(context.getResources().getColor(R.color.black_05));
            } else {
                setAmountOnTv(transactionDetails, balanceTv);
                linearItemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                dateAndTimeTv.setTextColor(context.getResources().getColor(R.color.black_60));
            }
        } else {
            linearItemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            setAmountOnTv(transactionDetails, balanceTv);
            dateAndTimeTv.setTextColor(context.getResources().getColor(R.color.black_60));
        }

        // Only whether the URL list exists is checked, so an empty list still shows the bill icon.
        if (transactionDetails.getBillUrls() != null) {
            billRemarkIcon.setVisibility(View.VISIBLE);
        } else {
            billRemarkIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A balance above zero is green with a plus sign, e.g. "250" gives "+250". Zero or negative is
     * red and shown as stored, e.g. "-40" stays "-40". The balance string must parse as a double
     * or parseDouble throws.
     */
    private void setAmountOnTv(TransactionDetails transactionDetails, TextView balanceTv) {
        String balanceString;
        double balance = Double.parseDouble(transactionDetails.getBalance());
        Resources res = context.getResources();
        if (balance > 0) {
            balanceTv.setTextColor(res.getColor(R.color.green_credit));
            balanceString = "+" + transactionDetails.getBalance();
        } else {
            balanceTv.setTextColor(res.getColor(R.color.lapp_red));
            balanceString = "" + transactionDetails.getBalance() + "";
        }
        balanceTv.setText("" + balanceString);
    }
}
