/*
 * Binds MerchantDetails to RecyclerView rows of transactions_list_in_shop, showing shop name,
 * mobile, a balance colored red or green and a colored first-letter badge. VH looks up a row's
 * views once when the row is created, and onBindViewHolder fills them for each position. The badge
 * color is chosen by position modulo 10 from a palette loaded in the constructor, and it is stored
 * back on the MerchantDetails as a string. A tap on a row is passed, with the bound position, to
 * the ClickListener given at construction.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.response.MerchantDetails;

import java.util.List;

public class SharedWithMeAdapter extends RecyclerView.Adapter<SharedWithMeAdapter.VH> {

    public Context context;
    public List<MerchantDetails> mArrayList;
    public List<Integer> colorArray;
    /**
     * Supplied by the owner and called with the row position on each tap.
     */
    public ClickListener clickListner;

    public SharedWithMeAdapter(Context context, List<MerchantDetails> mArrayList, ClickListener onItemClick) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.colorArray = BackgroundUtils.getColorArray(context);
        clickListner = onItemClick;

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        MerchantDetails mDetails = mArrayList.get(position);


        // Position 27 uses palette index 7, so the palette needs at least ten colors for
        // colorArray.get to succeed.
        int index = position % 10;

        holder.shopNameTv.setText(mDetails.getmShopName());
        holder.amountTv.setText(mDetails.getMbalance());
        holder.mobileTv.setText(mDetails.getmMobileNumber());
        Resources res = context.getResources();

        // The balance string must parse as a double. Negatives are red, while positives and zero
        // are both green, e.g. "-50" is red and "0" is green.
        if (Double.parseDouble(mDetails.getMbalance()) < 0) {
            int colorCode1 = res.getColor(R.color.red);
            holder.amountTv.setTextColor(colorCode1);
            int colorCode2 = res.getColor(R.color.red);
            holder.rupeeTv.setTextColor(colorCode2);
        } else if (Double.parseDouble(mDetails.getMbalance()) > 0) {
            int colorCode1 = res.getColor(R.color.green_credit);
            holder.amountTv.setTextColor(colorCode1);
            int colorCode2 = res.getColor(R.color.green_credit);
            holder.rupeeTv.setTextColor(colorCode2);
        } else {
            int colorCode1 = res.getColor(R.color.green_credit);
            holder.amountTv.setTextColor(colorCode1);
            int colorCode2 = res.getColor(R.color.green_credit);
            holder.rupeeTv.setTextColor(colorCode2);
        }

        if (colorArray != null) {
            holder.cardView.setCardBackgroundColor(colorArray.get(index));
            // The packed color int is stored as its decimal string, so the model carries the same
            // color the badge shows.
            mArrayList.get(position).setBackgroundViewColor(String.valueOf(colorArray.get(index)));
        }

        // The shop name must be non-empty; its first character is upper-cased, e.g. "kirana" gives
        // "K".
        String alphaText = mDetails.getmShopName().substring(0, 1);
        holder.firstLetterTv.setText(alphaText.toUpperCase());


        // The lambda captures the position passed to this bind, which stays fixed until the row is
        // bound again.
        holder.itemLayout.setOnClickListener(v -> {
            clickListner.onItemClick(position);
        });

    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transactions_list_in_shop, viewGroup, false);
        return new VH(view);
    }

    /**
     * Holds the row's views, so findViewById runs once per created row rather than on every bind.
     */
    public class VH extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public TextView shopNameTv;
        public TextView amountTv;
        public TextView mobileTv;
        public TextView firstLetterTv;
        public TextView rupeeTv;
        public CardView cardView;

        public VH(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.relative_shared_item);
            shopNameTv = itemView.findViewById(R.id.shop_name_swm);
            amountTv = itemView.findViewById(R.id.amount_text);
            mobileTv = itemView.findViewById(R.id.mobile_merchant);
            firstLetterTv = itemView.findViewById(R.id.first_letter);
            rupeeTv = itemView.findViewById(R.id.rupee_txt);
            cardView = itemView.findViewById(R.id.card_shared);


        }
    }

    /**
     * Implemented by the owner to react to a row tap, given the adapter position.
     */
    public interface ClickListener {

        void onItemClick(int position);

    }
}
