/*
 * Renders a business card from business_card_layout3, taking the merchant's details from the app's
 * private SharedPreferences. onCreateView places the stored shop name, email, mobile and category
 * into text views. It resolves the stored state code to a state name with configureStateName,
 * which parses the raw states JSON resource. It then calls loadShopImage, which loads the shop
 * picture through the shared Volley ImageLoader or shows a placeholder when no usable URL is
 * stored.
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

public class BusinessCard3 extends Fragment {
    public ImageView imageViewProfile, imagePlaceHolderImg;
    public SharedPreferences sharedPreferences;

    /**
     * Parses the states resource into two index-aligned lists of codes and names, then finds the
     * given code. If it is missing or any step throws, the exception is swallowed and the text
     * view is left unchanged.
     */
    private void configureStateName(String stateShortCode, TextView textViewStateName) {
        String jsonString = "";
        List<String> stateShortCodeList = new ArrayList<>();
        List<String> stateNameList = new ArrayList<>();

        try {
            try (InputStream is = getResources().openRawResource(R.raw.states);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line = "";
                // readLine returns null at end of stream, which ends the loop. The lines are
                // concatenated with nothing between them.
                while (line != null) {
                    line = reader.readLine();
                    jsonString = jsonString + line;
                }
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("states");

            // An element missing "state_code" or "state_name" makes getString throw, which ends
            // the lookup in the catch.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Log.d("jsonStates", "" + object);
                stateShortCodeList.add(object.getString("state_code"));
                stateNameList.add(object.getString("state_name"));
            }

            if (stateShortCodeList.contains(stateShortCode)) {
                // indexOf returns the first position of the code, so duplicates resolve to the
                // earliest entry. A code at index 7 of stateShortCodeList shows the name at index
                // 7 of stateNameList.
                textViewStateName.setText("" + stateNameList.get(stateShortCodeList.indexOf(stateShortCode)));
            }
        } catch (Exception e) {

        }

    }

    /**
     * A URL failing StringHelper.validateWithStringNull hides the picture view and shows the
     * placeholder instead.
     */
    private void loadShopImage(String shopImageUrl, ImageView shopProfilePic) {
        if (StringHelper.validateWithStringNull(shopImageUrl)) {
            // Only spaces are encoded, so "new shop.png" is requested as "new%20shop.png".
            shopImageUrl = shopImageUrl.replace(" ", "%20");
            ImageLoader imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
            // With 0 given for both the default and error images, Volley's listener sets nothing
            // until a bitmap arrives, and sets nothing on failure.
            imageLoader.get(shopImageUrl,
                    ImageLoader.getImageListener(shopProfilePic, 0,
                            0));
            // The picture view is not made visible here, so it relies on its layout visibility.
            imagePlaceHolderImg.setVisibility(View.GONE);
        } else {
            shopProfilePic.setVisibility(View.GONE);
            imagePlaceHolderImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_card_layout3, container, false);
        sharedPreferences = inflater.getContext()
                .getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
                Context.MODE_PRIVATE);

        sharedPreferences = inflater.getContext()
                .getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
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
            // A stored category id of "1" hides the category even when its name is valid.
            if (StringHelper.validateWithStringNull(categoryId) && "1".equalsIgnoreCase(categoryId)) {
                textViewCategory.setVisibility(View.GONE);
            }
        } else {
            textViewCategory.setVisibility(View.GONE);
        }

        String shopNameOfMerchant = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);
        // Set without validation, so a missing shop name shows as empty text.
        textViewMerchantName.setText(shopNameOfMerchant);
        // Email and mobile are checked and then read again to set the text. Values failing the
        // check clear the view.
        if (StringHelper.validateWithStringNull(sharedPreferences.getString("shopEmail", null)))
            textViewEmail.setText(sharedPreferences.getString("shopEmail", null));
        else
            textViewEmail.setText("");

        if (StringHelper.validateWithStringNull(sharedPreferences.getString("mobileNumber", null)))
            textViewMobile.setText(sharedPreferences.getString("mobileNumber", null));
        else
            textViewMobile.setText("");

        // Without a valid stored state code, the district view keeps its layout text.
        if (StringHelper.validateWithStringNull(stateName))
            configureStateName(stateName, textViewDistrict);

        // This call needs imagePlaceHolderImg to be assigned first, because loadShopImage reads
        // that field directly.
        loadShopImage(sharedPreferences.getString("shopProfileImage", null), imageViewProfile);

        return view;
    }
}
