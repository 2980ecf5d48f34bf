/*
 * Shows contact mobile numbers in a RecyclerView. It also writes the first contact's number into
 * two TextViews owned by the surrounding screen. Those two views are set as a side effect of
 * binding. They stay untouched until the first row is bound, and every later bind writes the same
 * first number again.
 */
package daldatix.khataforbusiness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.ContactUsDetails;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    public List<ContactUsDetails> transactionDetailses;
    /**
     * Views outside the list, held so that binding can fill them with the first contact's number.
     */
    public TextView whatsappBusinessTv, whatsappTv;

    public ContactListAdapter(List<ContactUsDetails> transactionDetailses, TextView whatsappBusinessTv, TextView whatsappTv) {
        this.transactionDetailses = transactionDetailses;
        this.whatsappBusinessTv = whatsappBusinessTv;
        this.whatsappTv = whatsappTv;
    }

    @Override
    public int getItemCount() {
        return transactionDetailses.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_us, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        //Get Details of contactus
        ContactUsDetails contactUsDetails = transactionDetailses.get(position);
        // Prefixing "" shows a null number as the text null.
        viewHolder.mobileNumber.setText("" + contactUsDetails.getMobileNumber());
        // The list is non-empty here because get(position) has just succeeded. Entry 0 supplies
        // the number for both outside views, whichever row is being bound.
        if (transactionDetailses.size() > 0) {
            ContactUsDetails contactUsetills = transactionDetailses.get(0);
            String whatsBusiness = contactUsetills.getMobileNumber();
            this.whatsappBusinessTv.setText(whatsBusiness);
            this.whatsappTv.setText(whatsBusiness);
        }
    }

    //Inner class holds Adapter Views
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mobileNumber;
        public RelativeLayout relCont;

        public ViewHolder(View itemView) {
            super(itemView);
            mobileNumber = itemView.findViewById(R.id.mobile_number_contacts_tv);
            relCont = itemView.findViewById(R.id.relCont);
        }
    }
}
