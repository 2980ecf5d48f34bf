/*
 * Fills a business-card view, inflated from business_card_layout1, with merchant details stored in
 * the app's private SharedPreferences. onCreateView copies each stored value into its text view.
 * It then calls configureStateName to map the stored state code to a name from the raw states JSON
 * resource. Last, loadShopImage either requests the shop picture from the shared Volley
 * ImageLoader or shows a placeholder.
 */
package daldatix.khataforbusiness.fragment.BusinessCardFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessCard1 extends Fragment {
    public ImageView imageViewProfile, imagePlaceHolderImg;
    public SharedPreferences sharedPreferences;

        /**
         * Loads the whole states resource into two parallel lists, where index i of one matches
         * index i of the other, then looks the code up. If the code is absent, or reading or
         * parsing throws, the text view keeps the text it already had.
         */
        private void configureStateName(String stateShortCode, TextView textViewStateName) {
        String jsonString = "";
        List<String> stateShortCodeList = new ArrayList<>();
        List<String> stateNameList = new ArrayList<>();

        try {
            try (InputStream is = getResources().openRawResource(R.raw.states);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line = "";
                // Lines are appended with no separator, and the loop stops once readLine returns
                // null at end of stream.
                while (line != null) {
                    line = reader.readLine();
                    jsonString = jsonString + line;
                }
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("states");

            // Every element needs both "state_code" and "state_name". getString throws if either
            // is missing, which lands in the catch and skips the lookup.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Log.d("jsonStates", "" + object);
                stateShortCodeList.add(object.getString("state_code"));
                stateNameList.add(object.getString("state_name"));
            }

            if (stateShortCodeList.contains(stateShortCode)) {
                // indexOf returns the first match, so with duplicate codes the first entry wins. A
                // code at index 4 of stateShortCodeList shows the name at index 4 of
                // stateNameList.
                textViewStateName.setText("" + stateNameList.get(stateShortCodeList.indexOf(stateShortCode)));
            }
        } catch (Exception e) {

        }

    }

    /**
     * When the URL fails StringHelper.validateWithStringNull, the picture view is hidden and the
     * placeholder is shown instead.
     */
    private void loadShopImage(String shopImageUrl, ImageView shopProfilePic) {
        if (StringHelper.validateWithStringNull(shopImageUrl)) {
            // Only spaces are escaped, so "shop logo.png" becomes "shop%20logo.png".
            shopImageUrl = shopImageUrl.replace(" ", "%20");
            ImageLoader imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
            // Passing 0 as both the default and error resource makes Volley's listener leave the
            // view's current drawable in place while loading and on failure.
            imageLoader.get(shopImageUrl,
                    ImageLoader.getImageListener(shopProfilePic, 0,
                            0));
            // The picture view's visibility is not touched here, so it stays as the layout
            // declared it.
            imagePlaceHolderImg.setVisibility(View.GONE);
        } else {
            shopProfilePic.setVisibility(View.GONE);
            imagePlaceHolderImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_card_layout1, container, false);
        sharedPreferences = inflater.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
                Context.MODE_PRIVATE);
        imageViewProfile = view.findViewById(R.id.profile_image_dialog);
        imagePlaceHolderImg = view.findViewById(R.id.khata_place_holder_img);
        TextView textViewMerchantName = view.findViewById(R.id.merchant_name_text);
        TextView textViewDistrict = view.findViewById(R.id.address_visiting_card);
        TextView textViewEmail = view.findViewById(R.id.email_merchant);
        TextView textViewMobile = view.findViewById(R.id.mobileno_merchant);
        TextView textViewCategory = view.findViewById(R.id.category_visiting_card);
        String category = sharedPreferences.getString("categoryName", null);
        String categoryId = sharedPreferences.getString("categoryId", null);
        String stateName = sharedPreferences.getString("stateCode", null);

        if (StringHelper.validateWithStringNull(category)) {
            textViewCategory.setText(category);
            textViewCategory.setVisibility(View.VISIBLE);
            // A category id of "1" hides the category even though a name is stored.
            if (StringHelper.validateWithStringNull(categoryId) && "1".equalsIgnoreCase(categoryId)) {
                textViewCategory.setVisibility(View.GONE);
            }
        } else {
            textViewCategory.setVisibility(View.GONE);
        }

        String shopNameOfMerchant = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);
        // The shop name is set without validation. A missing key passes null, which TextView shows
        // as empty text.
        textViewMerchantName.setText(shopNameOfMerchant);
        // Email and mobile are each read twice, once to check and once to set. A value that fails
        // the check clears the view.
        if (StringHelper.validateWithStringNull(sharedPreferences.getString("shopEmail", null)))
            textViewEmail.setText(sharedPreferences.getString("shopEmail", null));
        else
            textViewEmail.setText("");

        if (StringHelper.validateWithStringNull(sharedPreferences.getString("mobileNumber", null)))
            textViewMobile.setText(sharedPreferences.getString("mobileNumber", null));
        else
            textViewMobile.setText("");

        if (StringHelper.validateWithStringNull(stateName))
            configureStateName(stateName, textViewDistrict);

        // Must come after imagePlaceHolderImg is assigned above, since loadShopImage reads that
        // field rather than taking it as a parameter.
        loadShopImage(sharedPreferences.getString("shopProfileImage", null), imageViewProfile);

        return view;
    }
}
