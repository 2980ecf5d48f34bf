/*
 * Lists PaymentPortal entries in payment_portal_list_item rows, setting each portal's name and
 * loading its image through the ImageLoader from VolleySingleton. Each bind clears the ImageView
 * first, so a recycled row does not keep the previous portal's picture while the new one loads.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.Logger;
import daldatix.khataforbusiness.response.PaymentPortal;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.List;

public class PaymentPortalAdapter extends BaseAdapter {

    public List<PaymentPortal> paymentPortalList;

    public PaymentPortalAdapter(List<PaymentPortal> portalList) {
        this.paymentPortalList = portalList;
    }

    /**
     * Clears the image view, then loads nothing unless the URL passes validateWithStringNull.
     */
    private void loadImage(String url, ImageView imageView){
        imageView.setImageDrawable(null);
        if (StringHelper.validateWithStringNull(url)){
            Context context = imageView.getContext();
            // Encodes spaces as %20 and turns JSON-escaped "\/" sequences back into plain slashes;
            // for example, "a b\/c.png" becomes "a%20b/c.png".
            String URL = url.replace(" ","%20").replace("\\/","/");
            Logger.log(context, "Image_URL "+ URL);
            // The default and error image ids are 0, so the view stays empty until the bitmap
            // arrives, or stays empty if loading fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,0,0);
            VolleySingleton.getInstance(context).getImageLoader().get(URL,listener);
        }
    }

    @Override
    public int getCount() {
        return paymentPortalList.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentPortalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf gives the index of the first equal element, so equal portals share an id.
        return paymentPortalList.indexOf(paymentPortalList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; the if without braces covers just this one
        // statement.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_portal_list_item, parent, false);

        PaymentPortal paymentPortal = paymentPortalList.get(position);
        TextView paymentName = convertView.findViewById(R.id.p_p_name_tv);
        TextView paymentMessage = convertView.findViewById(R.id.p_p_message_tv);

        ImageView imageView = convertView.findViewById(R.id.payment_portal_image);

        paymentName.setText(paymentPortal.getName());

        String image_url = paymentPortal.getImage_url();
        // Called on every bind, so a portal without a valid URL shows a blank image rather than an
        // old one.
        loadImage(image_url, imageView);

        return convertView;
    }
}
