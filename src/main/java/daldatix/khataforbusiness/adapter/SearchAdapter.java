/*
 * Fills ListView rows of list_item_customer from CustomerDetails, showing name, a first-letter
 * badge or a remote profile picture, an optional mobile and token number, a label marker and a
 * signed, colored balance. Colors come from the palette passed in and are chosen by position
 * modulo 10. The chosen color is also written onto each CustomerDetails, so the model carries the
 * color its badge shows. Profile pictures are fetched through the Volley ImageLoader held by
 * VolleySingleton. The request handle is kept in the ImageView's tag, so rebinding a recycled row
 * cancels the earlier request before a new one starts.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.toolbox.ImageLoader;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    public List<CustomerDetails> customerDetailsList;
    public Context context;
    public List<Integer> colorArray;
    public SharedPreferences sharedPreferences;
    public int listType;

    public SearchAdapter(Context context, List<CustomerDetails> customerDetailsList, List<Integer> colorArray) {
        this.customerDetailsList = customerDetailsList;
        this.context = context;
        this.colorArray = colorArray;
        sharedPreferences = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        // Read once here, with a default of 1 when the key is absent; a preference change made
        // later is not seen by this adapter instance.
        listType = sharedPreferences.getInt("listType", 1);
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
        // The row position itself is the id, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_customer, parent, false);
        } else {
            view = convertView;
        }
        CustomerDetails customerDetails = customerDetailsList.get(position);
        CardView cardFirstLetter = view.findViewById(R.id.card_first_letter_customer);
        CardView cardProfileImg = view.findViewById(R.id.card_profile_img_home);
        CardView labelIndicatorCard = view.findViewById(R.id.label_indicator_card);
        CardView tokenNumberCard = view.findViewById(R.id.token_number_card);
        ImageView customerProfileImg = view.findViewById(R.id.customer_profile_img_home_item);
        TextView firstLetterTv = view.findViewById(R.id.first_lett);
        TextView userName = view.findViewById(R.id.user_name);
        TextView userMobile = view.findViewById(R.id.user_mobile);
        TextView userAmount = view.findViewById(R.id.user_amount);
        TextView tokenNumberTv = view.findViewById(R.id.token_number_card_tv);

        // Each optional element is set in both branches because rows are recycled and may still
        // carry the previous customer's state.
        if (StringHelper.isStringNotEmptyOrNotNull(customerDetails.getTokenNumber())) {
            tokenNumberCard.setVisibility(View.VISIBLE);
            tokenNumberTv.setText("" + customerDetails.getTokenNumber());
        } else {
            tokenNumberTv.setText("");
            tokenNumberCard.setVisibility(View.GONE);
        }

        int index = position % 10;

        // Position 14 uses index 4; the palette needs at least ten colors for colorArray.get to
        // succeed.
        if (colorArray != null) {
            customerDetails.setCardColorValue(colorArray.get(index));
            cardFirstLetter.setCardBackgroundColor(colorArray.get(index));
        }

        // Only whether the label array exists matters here, so an empty array still shows the
        // marker.
        if (customerDetails.getJsonArrayCustomerLabel() != null) {
            labelIndicatorCard.setVisibility(View.VISIBLE);
        } else {
            labelIndicatorCard.setVisibility(View.GONE);
        }

        // Stays null when there is no picture. loadImage is still called in that case, so any
        // request left on a recycled row is cancelled.
        String profileImageUrl = null;

        // With a picture the letter card is hidden, and without one the picture card is hidden, so
        // only one avatar shows.
        if (StringHelper.validateWithStringNull(customerDetails.getCustomerProfileImage())) {
            cardFirstLetter.setVisibility(View.GONE);
            cardProfileImg.setVisibility(View.VISIBLE);
            profileImageUrl = customerDetails.getCustomerProfileImage();
        } else {
            cardFirstLetter.setVisibility(View.VISIBLE);
            cardProfileImg.setVisibility(View.GONE);
        }
        loadImage(profileImageUrl, customerProfileImg);

        if (StringHelper.validateWithStringNull(customerDetails.getCustomerMobile())) {
            userMobile.setText(customerDetails.getCustomerMobile());
            userMobile.setVisibility(View.VISIBLE);
        } else {
            userMobile.setVisibility(View.GONE);
        }
        userName.setText(customerDetails.getCustomerName());

        // The amount string must parse as a double or parseDouble throws; zero and positive
        // balances are green, negative ones red.
        if (customerDetails.getAmount() != null) {
            double amount = Double.parseDouble(customerDetails.getAmount());
            if (amount >= 0) {
                // A zero balance is shown exactly as stored, without a plus sign, e.g. "0.00"
                // gives "₹ 0.00".
                if (Double.parseDouble(customerDetails.getAmount()) == 0)
                    userAmount.setText(ViewConstant.INDIAN_RUPEE + " " + customerDetails.getAmount());
                else {
                    String amnt = customerDetails.getAmount();
                    // Occurrences of "+" and any spaces before it are removed so the prefix added
                    // below is not doubled, e.g. "500" becomes "₹ +500".
                    if (amnt.contains("+"))
                        amnt = customerDetails.getAmount().replaceAll(" *\\+", "");
                    userAmount.setText("" + ViewConstant.INDIAN_RUPEE + " +" + amnt);
                }
                userAmount.setTextColor(context.getResources().getColor(R.color.green_credit));
            } else {
                // A negative amount keeps its own minus sign, e.g. "-300" gives "₹ -300" in red.
                userAmount.setText(ViewConstant.INDIAN_RUPEE + " " + customerDetails.getAmount());
                userAmount.setTextColor(context.getResources().getColor(R.color.red_custom));
            }
        } else {
            userAmount.setText("");
        }
        // The customer name must be non-null and non-empty, since substring(0, 1) is taken without
        // a check; "asha" gives "A".
        firstLetterTv.setText(customerDetails.getCustomerName().substring(0, 1).toUpperCase());
        return view;
    }

    private void loadImage(String url, ImageView customerProfileImage) {
        // The tag holds the ImageContainer from the last request made for this view, if there was
        // one.
        Object previous = customerProfileImage.getTag();
        if (previous instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) previous).cancelRequest();
        }
        customerProfileImage.setTag(null);
        if (StringHelper.validateWithStringNull(url)) {
            // Spaces are percent-encoded, e.g. "my pic.jpg" becomes "my%20pic.jpg"; other
            // characters pass through unchanged.
            String finalUrl = url.replace(" ", "%20");
            // Passing 0 for both resource ids sets no placeholder or error image. The returned
            // container becomes the tag, so the next call can cancel it.
            customerProfileImage.setTag(VolleySingleton.getInstance(context).getImageLoader().get(finalUrl, ImageLoader.getImageListener(customerProfileImage, 0, 0)));
        }
    }
}
