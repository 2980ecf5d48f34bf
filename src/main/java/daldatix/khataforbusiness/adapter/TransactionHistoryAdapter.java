/*
 * Binds a list of transaction-history items to list rows, each showing the amount, running
 * balance, time, an expandable remark and a bill icon. A row's expanded state is kept on its item
 * through isShowRemark, not on the view. The arrow click flips that flag and calls
 * notifyDataSetChanged, and the next getView pass reads the flag to choose the arrow and to show
 * or hide the remark layout. Rows reuse the recycled view but look up their child views again on
 * every bind.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.TransactionHistoryGetSet;
import daldatix.khataforbusiness.utility.ViewConstant;

import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {
    public Context context;
    /**
     * Overwritten on every getView call, so it holds the bill result of whichever row was bound
     * last, not of any particular row.
     */
    public boolean flagBill;
    public List<TransactionHistoryGetSet> transactionHistoryList;

    /**
     * Stores the given list itself, so later changes to it show once notifyDataSetChanged is
     * called.
     */
    public TransactionHistoryAdapter(Context context, List<TransactionHistoryGetSet> transactionHistoryList) {
        this.transactionHistoryList = transactionHistoryList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return transactionHistoryList.size();
    }

    @Override
    public Object getItem(int i) {
        return transactionHistoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first position whose element equals item i, so the id is i unless an
        // earlier element is equal to it.
        return transactionHistoryList.indexOf(transactionHistoryList.get(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates only when there is no recycled row; a reused row still carries the previous
        // item's text and visibility, so each field below is set in every branch.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_merchant_customer_transaction_list, viewGroup, false);
        }
        TransactionHistoryGetSet transactionHistoryGetSet = transactionHistoryList.get(i);
        TextView amountTextViewMerchant = view.findViewById(R.id.amount_text_view_merchant);
        TextView balanceTxtTextItemMerchant = view.findViewById(R.id.balance_text_item_merchant);
        TextView dateAndTimeTextMerchant = view.findViewById(R.id.date_and_time_text_merchant);
        TextView remarkItemTransactionTv = view.findViewById(R.id.remark_item_transaction_tv);
        ImageView billIconMerchantImg = view.findViewById(R.id.bill_icon_merchant_img);
        ImageView showRemarkImg = view.findViewById(R.id.show_remark_img);
        RelativeLayout relativeRemarkItemLayout = view.findViewById(R.id.relative_remark_item_layout);
        // The listener is replaced on each bind so that it refers to the item now in this row, not
        // the one the recycled view showed before.
        showRemarkImg.setOnClickListener(view2 -> {
            if (!transactionHistoryGetSet.isShowRemark()) {
                showRemarkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.up_arrow));
                transactionHistoryGetSet.setShowRemark(true);
            } else {
                showRemarkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow));
                transactionHistoryGetSet.setShowRemark(false);
            }
            notifyDataSetChanged();
        });
        // Applies the stored flag on every bind, including the rebind that the click above
        // triggers, which is what actually shows or hides the remark.
        if (transactionHistoryGetSet.isShowRemark()) {
            showRemarkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.up_arrow));
            relativeRemarkItemLayout.setVisibility(View.VISIBLE);
        } else {
            showRemarkImg.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow));
            relativeRemarkItemLayout.setVisibility(View.GONE);
        }
        SpannableString s =  new SpannableString(String.valueOf(transactionHistoryGetSet.getAmount()));
        // Positive amounts are bold and darker; zero and negative amounts are normal weight and
        // lighter. TextUtils.concat keeps the bold span, e.g. an amount of 250 shows the rupee
        // prefix followed by a bold "250".
        if (transactionHistoryGetSet.getAmount() > 0) {
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            amountTextViewMerchant.setText(TextUtils.concat(ViewConstant.INDIAN_RUPEE, s));
            amountTextViewMerchant.setTextColor(context.getResources().getColor(R.color.black_87));
        } else {
            s.setSpan(new StyleSpan(Typeface.NORMAL), 0, s.length(), 0);
            // Concatenating with a String turns the span into plain text, which matches the normal
            // weight chosen in this branch.
            amountTextViewMerchant.setText(ViewConstant.INDIAN_RUPEE + s);
            amountTextViewMerchant.setTextColor(context.getResources().getColor(R.color.black_60));
        }
        balanceTxtTextItemMerchant.setText(ViewConstant.INDIAN_RUPEE + transactionHistoryGetSet.getxBalance());
        dateAndTimeTextMerchant.setText(transactionHistoryGetSet.getxTime() + "");

        // A null remark and an empty one both count as none: the text is cleared and the arrow
        // hidden, so the row cannot be expanded.
        boolean hasRemark = transactionHistoryGetSet.getRemark() != null && !transactionHistoryGetSet.getRemark().isEmpty();
        if (hasRemark) {
            remarkItemTransactionTv.setText(new StringBuilder("").append(transactionHistoryGetSet.getRemark()).toString());
            showRemarkImg.setVisibility(View.VISIBLE);
        } else {
            remarkItemTransactionTv.setText("");
            showRemarkImg.setVisibility(View.GONE);
        }
        // A null bill list and an empty one both hide the bill icon.
        flagBill = transactionHistoryGetSet.getBillUrls() != null ? (!transactionHistoryGetSet.getBillUrls().isEmpty()) : false;

        if (flagBill) {
            billIconMerchantImg.setVisibility(View.VISIBLE);
        } else {
            billIconMerchantImg.setVisibility(View.GONE);
        }
        return view;
    }
}
