/*
 * Fills ListView rows, one transaction per row. Each row shows the customer name and its first
 * letter on a colored card, the mobile number, the time, and the amount in green or red. Icons
 * mark a deleted status, a remark and attached bills. When the shop is marked as multi-user in the
 * app preferences, a row also shows which shop user made the transaction, taken from the
 * transaction's JSON details. The color palette and the multi-user flag are read once in the
 * constructor and reused for every row, while row views are recycled through convertView.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;

import java.util.List;

import org.json.JSONObject;

//Custom Adaptor for Showing List of all the customer Transaction Details
public class AllTransactionsAdaptors extends BaseAdapter {
    public List<TransactionDetails> transactionDetailses;
    public Context context;
    public List<Integer> colorArray;
    public boolean multiUserEnabled;

    //Parametrised Constructor
    public AllTransactionsAdaptors(List<TransactionDetails> transactionDetailses, Context context) {
        this.transactionDetailses = transactionDetailses;
        this.context = context;
        // Palette for the letter cards; if it is null, getView leaves the card color as it was.
        colorArray = BackgroundUtils.getColorArray(context);
        SharedPreferences shared = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        // Read only here, so a change to the preference shows only in a newly created adapter.
        multiUserEnabled = shared.getBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER, false);
    }

    @Override
    public int getCount() {
        return transactionDetailses.size();
    }

    @Override
    public Object getItem(int position) {
        return transactionDetailses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first index holding an equal element, so the id equals position
        // unless an equal item appears earlier in the list.
        return transactionDetailses.indexOf(transactionDetailses.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactions_lists_new, parent, false);
        }
        //initialising all the views
        TextView textViewmobile = convertView.findViewById(R.id.txn_mobile_item);
        ImageView billStatusImg = convertView.findViewById(R.id.billStatus_item);
        View delTransactionImageView = convertView.findViewById(R.id.deleted_transaction_item_view);
        ImageView remarkStatusImg = convertView.findViewById(R.id.remarkStatus_item);
        TextView textViewTime = convertView.findViewById(R.id.txn_time_item);
        TextView textViewMoney = convertView.findViewById(R.id.txn_money_item);
        TextView textViewUserName = convertView.findViewById(R.id.userName_item);
        TextView textViewCustomerLetters = convertView.findViewById(R.id.txn_user_name_item);
        CardView cardViewUserLetter = convertView.findViewById(R.id.card_first_letter_item);
        LinearLayout linearEmployee = convertView.findViewById(R.id.multi_user_details);
        TextView multiUserDetails = convertView.findViewById(R.id.multi_user_details_tv_item);

        //getting position
        TransactionDetails details = transactionDetailses.get(position);

        //Setting the background color of the first letter card
        int color = position % 6;

        // The card color cycles through the first six palette entries by position. For example,
        // position 8 uses entry 8 % 6 = 2, so a non-null palette needs at least six entries.
        if (colorArray != null) {
            cardViewUserLetter.setCardBackgroundColor(colorArray.get(color));
        }

        // The deleted marker shows only when the status passes StringHelper.validateWithStringNull
        // and equals DELETED in any letter case.
        if (StringHelper.validateWithStringNull(details.getStatus()) && details.getStatus().equalsIgnoreCase("DELETED")) {
            delTransactionImageView.setVisibility(View.VISIBLE);
        } else {
            delTransactionImageView.setVisibility(View.GONE);
        }

        // Any exception in this block, such as a missing "name" or "mobile_number" key, is
        // swallowed, and the employee label is cleared.
        try {
            if (multiUserEnabled) {
                linearEmployee.setVisibility(View.VISIBLE);
                // The employee line shows the user's mobile number and name, combined by
                // StringHelper. A transaction with no user details clears the text but keeps the
                // line visible.
                JSONObject shopUserTransactionDetails = details.getShopUserTransactionDetails();
                if (shopUserTransactionDetails != null) {
                    String mobNumberName = shopUserTransactionDetails.getString("name");
                    String userMobileNumber = shopUserTransactionDetails.getString("mobile_number");
                    multiUserDetails.setText(StringHelper.concatinateStringWithBracketsOnSecondString(userMobileNumber, mobNumberName));
                } else {
                    multiUserDetails.setText("");
                }
            } else {
                linearEmployee.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            multiUserDetails.setText("");
        }

        //Condition showing Remark Status If is available
        if (!details.getRemark().isEmpty()) {
            // getRemark must be non-null, since isEmpty is called on it directly; any non-empty
            // text, even a single space, shows the remark icon.
            remarkStatusImg.setVisibility(View.VISIBLE);
        } else {
            remarkStatusImg.setVisibility(View.GONE);
        }

        //Getting First Latter of Customer Name
        if (details.getCustomerName() != null && !details.getCustomerName().isEmpty()) {
            // An empty or null name clears the letter.
            textViewCustomerLetters.setText(details.getCustomerName().substring(0, 1));
        } else {
            textViewCustomerLetters.setText("");
        }

        String name = details.getCustomerName();

        //Condition showing Customer Name If is available
        if (details.getCustomerName() != null) {
            textViewUserName.setText(name);
        } else {
            textViewUserName.setText("");
        }

        //Condition showing Bill Status If is available
        if (details.getBillUrls() != null) {
            // The bill icon depends only on whether getBillUrls returns null.
            billStatusImg.setVisibility(View.VISIBLE);
        } else {
            billStatusImg.setVisibility(View.GONE);
        }

        //Condition showing Customer's Mobile Number If is available
        if (!details.getMobile().equalsIgnoreCase("null")) {
            // The value is compared with the literal text null, which is how a missing number
            // arrives; getMobile itself must not return null.
            textViewmobile.setVisibility(View.VISIBLE);
            textViewmobile.setText(details.getMobile());
        } else {
            textViewmobile.setVisibility(View.GONE);
        }

        //Showing Date or Time
        textViewTime.setText(details.getTime());

        //Money
        if ("null".equalsIgnoreCase(details.getMoney())) {
            // The literal text null means there is no amount. Returning here skips
            // Double.parseDouble, which would throw on that text.
            textViewMoney.setText("");
            return convertView;
        }
        double textAmount = Double.parseDouble(details.getMoney());

        // The raw string is displayed, not the parsed number, so the amount appears exactly as
        // received.
        textViewMoney.setText(ViewConstant.INDIAN_RUPEE + " " + details.getMoney());

        // Only a strictly positive amount is green: 250 is green, while 0 and -40 are red.
        if (textAmount > 0) {
            textViewMoney.setTextColor(context.getResources().getColor(R.color.green_credit));
        } else {
            textViewMoney.setTextColor(context.getResources().getColor(R.color.lapp_red));
        }

        return convertView;
    }
}
