/*
 * Binds a list of CustomerDetails to rows of group_customer_item_layout for an AdapterView,
 * reusing the recycled row view when one is passed in. Each row gets a background color chosen by
 * position modulo 10. It shows either a profile image loaded through the ImageLoader from
 * VolleySingleton or a first-letter badge, and it shows the amount with a sign and a green or red
 * color. The pending image request is kept in the ImageView's tag, so a recycled row can cancel it
 * before starting its own. getView also writes the chosen color back into each CustomerDetails
 * object.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.toolbox.ImageLoader;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.List;

/**
 * Grouped customer List adapter
 */
public class GroupCustomerAdapter extends BaseAdapter {

    public List<CustomerDetails> customerList;
    /**
     * Optional palette. When it is non-null it needs at least 10 entries, because getView indexes
     * it with position % 10.
     */
    public List<Integer> colorArray;

    public GroupCustomerAdapter(List<CustomerDetails> arrayList, List<Integer> array) {
        this.customerList = arrayList;
        this.colorArray = array;
    }

    /**
     * First cancels the request an earlier bind of this recycled view stored in its tag, so a late
     * result cannot overwrite this row. It then starts a new load only for a URL that passes
     * validateWithStringNull, with spaces encoded as %20. A rejected URL leaves the tag null and
     * starts no load.
     */
    private void loadImage(String imgUrl, ImageView imageView) {
        Object previous = imageView.getTag();
        if (previous instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) previous).cancelRequest();
        }
        imageView.setTag(null);
        if (StringHelper.validateWithStringNull(imgUrl)) {
            Context context = imageView.getContext();
            String url = imgUrl.replace(" ", "%20");
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, 0, 0);
            imageView.setTag(VolleySingleton.getInstance(context).getImageLoader().get(url, listener));
        }
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so a row whose item equals an earlier one gets
        // that earlier index as its id.
        return customerList.indexOf(customerList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The palette index repeats every ten rows; for example, position 23 uses
        // colorArray.get(3).
        int i = position % 10;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_customer_item_layout, parent, false);
        }
        final CardView letterHolderCard = convertView.findViewById(R.id.card_first_letter_customer_group);
        CardView profileImgCard = convertView.findViewById(R.id.card_profile_img_group);
        final CardView labelIndicatorCard = convertView.findViewById(R.id.label_indicator_card_group);
        final ImageView imgViewUser = convertView.findViewById(R.id.customer_profile_img_group_item);
        TextView firstLetterTextView = convertView.findViewById(R.id.first_lett_group);
        TextView userNameTextView = convertView.findViewById(R.id.user_name_group);
        final TextView userMobileTextView = convertView.findViewById(R.id.user_mobile_group);
        final TextView userAmountTextView = convertView.findViewById(R.id.user_amount_group);

        CustomerDetails customerDetailsObject = customerList.get(position);
        if (colorArray != null) {
            // Stores the color on the item itself, so code reading getCardColorValue later sees
            // the color from the row's latest bind.
            customerDetailsObject.setCardColorValue(colorArray.get(i));
            letterHolderCard.setCardBackgroundColor(colorArray.get(i));
        }

        // Any non-null label array shows the indicator, even an empty one.
        if (customerDetailsObject.getJsonArrayCustomerLabel() != null) {
            labelIndicatorCard.setVisibility(View.VISIBLE);
        } else {
            labelIndicatorCard.setVisibility(View.GONE);
        }

        String imgUrl = null;
        if (StringHelper.validateWithStringNull(customerDetailsObject.getCustomerProfileImage())) {
            letterHolderCard.setVisibility(View.GONE);
            profileImgCard.setVisibility(View.VISIBLE);

            imgUrl = customerDetailsObject.getCustomerProfileImage();
        } else {
            letterHolderCard.setVisibility(View.VISIBLE);
            profileImgCard.setVisibility(View.GONE);
        }
        // Called with null when there is no profile image, so any pending request from a previous
        // bind of this view is still cancelled.
        loadImage(imgUrl, imgViewUser);

        /* mobile set */
        if (StringHelper.validateWithStringNull(customerDetailsObject.getCustomerMobile())) {
            userMobileTextView.setText(customerDetailsObject.getCustomerMobile());
            userMobileTextView.setVisibility(View.VISIBLE);
        } else {
            userMobileTextView.setVisibility(View.GONE);
        }

        /* name set */
        userNameTextView.setText(customerDetailsObject.getCustomerName());

        /* amount set*/
        if (customerDetailsObject.getAmount() != null) {
            // The amount string must parse as a double. For example, "150" is shown as "+150" in
            // green, "0" is shown unchanged in green, and "-20" is shown unchanged in red.
            if (Double.parseDouble(customerDetailsObject.getAmount()) >= 0) {
                if (((Double.parseDouble(customerDetailsObject.getAmount()) == 0.0))) {
                    userAmountTextView.setText(ViewConstant.INDIAN_RUPEE + " " + customerDetailsObject.getAmount());
                } else {
                    String amount = customerDetailsObject.getAmount();
                    // Strips an existing "+" (with or without a space before it) so the sign added
                    // below is not doubled.
                    if (customerDetailsObject.getAmount().contains("+")) {
                        amount = customerDetailsObject.getAmount().replaceAll(" ?\\+", "");
                    }
                    userAmountTextView.setText(ViewConstant.INDIAN_RUPEE + " +" + amount);
                }
                userAmountTextView.setTextColor(userAmountTextView.getContext().getResources().getColor(R.color.green_credit));
            } else {
                userAmountTextView.setText(ViewConstant.INDIAN_RUPEE + " " + customerDetailsObject.getAmount());
                userAmountTextView.setTextColor(userAmountTextView.getContext().getResources().getColor(R.color.red_custom));
            }
        } else {
            // Cleared because the view may be recycled from a row that had an amount.
            userAmountTextView.setText("");
        }

        /* first letter set */
        firstLetterTextView.setText(customerDetailsObject.getCustomerName().substring(0, 1).toUpperCase());

        return convertView;
    }
}
