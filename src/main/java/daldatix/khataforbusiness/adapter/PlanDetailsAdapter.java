/*
 * Feeds PlanResponse offers to a RecyclerView, sizing each card to ten thirteenths of the screen
 * width and 300 pixels tall. Binding loads the offer image through the ImageLoader from
 * VolleySingleton. It also sets a click listener that, when the offer asks for it, opens an
 * AlertDialog on the held Activity, with the short description as the title and the long one as
 * the message.
 */
package daldatix.khataforbusiness.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.response.PlanResponse;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.List;

public class PlanDetailsAdapter extends RecyclerView.Adapter<PlanDetailsAdapter.ViewHolder> {

    public List<PlanResponse> list;
    /**
     * Needed both for the screen metrics in onCreateViewHolder and as the window the dialog is
     * attached to.
     */
    public Activity activity;

    public PlanDetailsAdapter(List<PlanResponse> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    /**
     * Starts a load, with spaces encoded as %20, only for a URL that passes
     * validateWithStringNull. Otherwise it clears the image, so a recycled holder does not show an
     * earlier offer.
     */
    private void loadImage(String url, ImageView offer_image) {
        if (StringHelper.validateWithStringNull(url)) {
            Context context = offer_image.getContext();
            VolleySingleton.getInstance(context).getImageLoader()
                    .get(url.replace(" ", "%20"), ImageLoader.getImageListener(
                            offer_image, 0, 0));
        } else {
            offer_image.setImageDrawable(null);
        }
    }

    /**
     * Builds and shows a new dialog on each call; OK is its only button.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, NoOpDialogClickListener.instance);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlanResponse response = list.get(position);
        loadImage(response.getOfferImage(), holder.offerImage);

        // Replaced on every bind and captures this position's response, so a recycled holder acts
        // on its current offer.
        holder.offerCard.setOnClickListener(v -> {
            if (response.isShowDialogOnClick()) {
                showDialog(response.getOfferShortDescription(), response.getOfferLongDescription());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offer_layout, parent, false);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        // Multiplying before dividing keeps integer precision: a display 1080 pixels wide gives 10
        // * 1080 / 13 = 830 pixels, while 10 / 13 alone would give 0. The height is a fixed 300
        // pixels, not dp.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(10 * displayWidth / 13,
                300);

        inflatedView.setLayoutParams(layoutParams);

        return new ViewHolder(inflatedView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView offerImage;
        public CardView offerCard;

        public ViewHolder(View itemView) {
            super(itemView);
            offerImage = itemView.findViewById(R.id.offer_image);
            offerCard = itemView.findViewById(R.id.offer_item_card);
        }
    }
}
