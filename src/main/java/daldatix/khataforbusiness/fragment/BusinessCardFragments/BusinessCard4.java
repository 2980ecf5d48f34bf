/*
 * Presents the merchant's business card in layout business_card_layout4, using details held in the
 * app's private SharedPreferences. onCreateView writes the stored shop name, email, mobile and
 * category into text views. It passes the stored state code to configureStateName, which looks the
 * name up in the raw states JSON resource. It then calls loadShopImage to fetch the shop picture
 * through the shared Volley ImageLoader or display a placeholder.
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

public class BusinessCard4 extends Fragment {
    public ImageView imageViewProfile, imagePlaceHolderImg;
    public SharedPreferences sharedPreferences;

    /**
     * Looks up a state name by filling two lists from the states resource, matched by index, and
     * searching them for the code. A missing code or any exception leaves the text view as it was.
     */
    private void configureStateName(String stateShortCode, TextView textViewStateName) {
        String jsonString = "";
        List<String> stateShortCodeList = new ArrayList<>();
        List<String> stateNameList = new ArrayList<>();

        // Parsing and lookup happen inside the resource block, so one catch covers reading,
        // parsing and closing the stream.
        try (InputStream is = getResources().openRawResource(R.raw.states);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line = "";
            // readLine returns null at end of stream, which stops the loop. Lines are joined
            // without separators.
            while (line != null) {
                line = reader.readLine();
                jsonString = jsonString + line;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("states");

            // getString throws for an element without "state_code" or "state_name", which sends
            // control to the catch before any name is set.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Log.d("jsonStates", "" + object);
                stateShortCodeList.add(object.getString("state_code"));
                stateNameList.add(object.getString("state_name"));
            }

            if (stateShortCodeList.contains(stateShortCode)) {
                // For duplicate codes indexOf yields the first. A code found at index 3 of
                // stateShortCodeList displays the name at index 3 of stateNameList.
                textViewStateName.setText("" + stateNameList.get(stateShortCodeList.indexOf(stateShortCode)));
            }
        } catch (Exception e) {

        }

    }

    /**
     * A URL that fails StringHelper.validateWithStringNull hides the picture view and shows the
     * placeholder.
     */
    private void loadShopImage(String shopImageUrl, ImageView shopProfilePic) {
        if (StringHelper.validateWithStringNull(shopImageUrl)) {
            // Only spaces are replaced, so "shop front.jpg" is requested as "shop%20front.jpg".
            shopImageUrl = shopImageUrl.replace(" ", "%20");
            ImageLoader imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
            // Default and error resource ids of 0 mean Volley's listener leaves the view untouched
            // until a bitmap arrives and on error.
            imageLoader.get(shopImageUrl,
                    ImageLoader.getImageListener(shopProfilePic, 0,
                            0));
            imagePlaceHolderImg.setVisibility(View.GONE);
        } else {
            shopProfilePic.setVisibility(View.GONE);
            imagePlaceHolderImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_card_layout4, container, false);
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
            // Category id "1" hides the category even when a valid name is stored.
            if (StringHelper.validateWithStringNull(categoryId) && "1".equalsIgnoreCase(categoryId)) {
                textViewCategory.setVisibility(View.GONE);
            }
        } else {
            textViewCategory.setVisibility(View.GONE);
        }

        String shopNameOfMerchant = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);
        // No validation is done, and a missing shop name shows as empty text.
        textViewMerchantName.setText(shopNameOfMerchant);
        // The key is read twice, once to check and once to set. A value failing the check clears
        // the view.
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

        // imagePlaceHolderImg must already be assigned, since loadShopImage reads that field.
        loadShopImage(sharedPreferences.getString("shopProfileImage", null), imageViewProfile);

        return view;
    }
}
