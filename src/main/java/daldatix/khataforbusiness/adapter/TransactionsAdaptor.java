/*
 * Renders transaction rows, showing the customer's initial and name, mobile, time, amount and a
 * bill marker, from a list of TransactionDetails using the view-holder pattern. On first inflation
 * the child views are looked up once into a ViewHolder stored as the row's tag, and recycled rows
 * fetch it back with getTag, so scrolling does not repeat the lookups. The remark views and the
 * show-bill and upload buttons are set hidden on every bind, leaving the bill-status marker as the
 * only bill indicator shown.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.ViewConstant;

import java.util.ArrayList;

public class TransactionsAdaptor extends BaseAdapter {
    public Context context;
    /**
     * Holds the passed list itself, not a copy, so the caller's changes are seen after
     * notifyDataSetChanged.
     */
    public ArrayList<TransactionDetails> transactionDetailses1;

    public TransactionsAdaptor(ArrayList<TransactionDetails> transactionDetailses, Context context1) {
        transactionDetailses1= transactionDetailses;
        context=context1;
    }

    @Override
    public int getCount() {
        return transactionDetailses1.size();
    }
    @Override
    public Object getItem(int i) {
        return transactionDetailses1.get(i);
    }
    @Override
    public long getItemId(int i) {
        // indexOf returns the first equal element's position, so the id is i unless an earlier
        // element is equal to item i.
        return transactionDetailses1.indexOf(transactionDetailses1.get(i));
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view==null)
        {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transactions_lists, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.mobileText=view.findViewById(R.id.txn_mobile);
            viewHolder.billStatus=view.findViewById(R.id.billStatus);
            viewHolder.timeText = view.findViewById(R.id.txn_time);
            viewHolder.moneyText = view.findViewById(R.id.txn_money);
            viewHolder.remarkStatus = view.findViewById(R.id.remark_stat);
            // This view and the delete image below are looked up but not kept in the holder, so
            // the binding below never touches them.
            RelativeLayout remarkLyt = view.findViewById(R.id.remark_lyt);
            viewHolder.addRemarkButton = view.findViewById(R.id.add_remark);
            viewHolder.remarkText = view.findViewById(R.id.remark_tv);
            viewHolder.userName = view.findViewById(R.id.userName);
            viewHolder.customerNameText = view.findViewById(R.id.txn_user_name);
            ImageView deleteTransationd = view.findViewById(R.id.delete_transaction_img);
            viewHolder.showBillButton = view.findViewById(R.id.show_bill_btn);
            viewHolder.billUploadButton = view.findViewById(R.id._bill_upload_btn);
            // The tag is the only link between a recycled row and its holder; the else branch
            // relies on every inflated row having one.
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        TransactionDetails transactionDetails = transactionDetailses1.get(i);
        Log.d("txnNumberG", transactionDetailses1.get(i).getTxnNumber());


        // A non-empty remark is written into its text view, but in both branches the add button,
        // remark status and remark text stay hidden.
        if(!transactionDetails.getRemark().isEmpty()){
            viewHolder.remarkText.setText(transactionDetails.getRemark());
            viewHolder.addRemarkButton.setVisibility(View.GONE);
            viewHolder.remarkStatus.setVisibility(View.GONE);
            viewHolder.remarkText.setVisibility(View.GONE);
        }
        else {
            viewHolder.addRemarkButton.setVisibility(View.GONE);
            viewHolder.remarkText.setVisibility(View.GONE);
            viewHolder.remarkStatus.setVisibility(View.GONE);
        }

        if (!transactionDetails.getImageUrl().trim().equals("null")){
            Log.d("ImageU",transactionDetails.getImageUrl());
        }

        viewHolder.showBillButton.setVisibility(View.GONE);
        viewHolder.billUploadButton.setVisibility(View.GONE);
        // Only the first character is shown as the initial, e.g. a name starting with K shows "K";
        // substring(0,1) throws on an empty name, so a non-null name must also be non-empty.
        if(transactionDetails.getCustomerName()!=null){
            String firstLetter = transactionDetails.getCustomerName().substring(0,1);
            viewHolder.customerNameText.setText(firstLetter);
        } else {
            viewHolder.customerNameText.setText("");
        }
        if(transactionDetails.getCustomerName()!=null){
            viewHolder.userName.setText(transactionDetails.getCustomerName());
        } else {
            viewHolder.userName.setText("");
        }
        // A URL whose trimmed text is the word "null" counts as no bill; any other value, an empty
        // string included, shows the bill marker.
        if (!transactionDetails.getImageUrl().trim().equals("null")){
            viewHolder.billStatus.setVisibility(View.VISIBLE);
        }else{
            viewHolder.billStatus.setVisibility(View.GONE);
        }

        if(transactionDetails.getMobile()!=null) {
            viewHolder.mobileText.setText(transactionDetails.getMobile());
        } else {
            viewHolder.mobileText.setText("");
        }
        viewHolder.timeText.setText(transactionDetails.getTime());
        // getMoney must hold a number, since parseDouble throws NumberFormatException otherwise.
        // The parsed value only picks the colour, green above zero and red at zero or below, while
        // the text keeps the original string, e.g. "-50" shows as the prefix, a space and "-50" in
        // red.
        double amount = Double.parseDouble(transactionDetails.getMoney());
        viewHolder.moneyText.setText(ViewConstant.INDIAN_RUPEE+" "+transactionDetails.getMoney());
        viewHolder.moneyText.setTextColor(context.getResources().getColor( amount > 0 ? R.color.green_500 : R.color.lapp_red));
        return view;
    }

    /**
     * Caches one row's child views so getView can rebind it without calling findViewById again.
     */
    public static class ViewHolder {
        public TextView billStatus;
        public TextView timeText, moneyText, remarkStatus, remarkText, customerNameText, userName;
        public ImageView showBillButton, billUploadButton, addRemarkButton;
        public TextView mobileText;
    }
}
