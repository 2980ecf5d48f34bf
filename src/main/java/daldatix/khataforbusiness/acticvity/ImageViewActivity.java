/*
 * Pages through the bill image URLs passed in the intent, one ImageView per page, each loaded
 * through the shared Volley ImageLoader. A missing list becomes an empty one, so the pager then
 * has no pages. The anonymous PagerAdapter builds a page in instantiateItem and removes it in
 * destroyItem. It returns each ImageView as its own page key.
 */
package daldatix.khataforbusiness.acticvity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;

/**
 * Shows the bill images of a transaction ("billUrls"), one per page, starting at the tapped one
 * ("position"). Swiping moves between them.
 */
public class ImageViewActivity extends CustomAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ArrayList<String> billUrls = getIntent().getStringArrayListExtra("billUrls");
        if (billUrls == null) {
            billUrls = new ArrayList<>();
        }
        // A final copy of the list, so the anonymous adapter can capture it.
        final ArrayList<String> urls = billUrls;
        ImageLoader imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
        ViewPager viewPager = findViewById(R.id.bill_view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself, so the page key and its view are
                // the same object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new view is made each time ViewPager asks for a page; pages it no longer keeps
                // are removed in destroyItem.
                ImageView imageView = new ImageView(ImageViewActivity.this);
                // Only spaces are percent-encoded, as in the other image loads.
                imageLoader.get(urls.get(position).replace(" ", "%20"), ImageLoader.getImageListener(imageView, 0, 0));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Called after the adapter is set, so there are pages to move to; ViewPager clamps an
        // index past the end, e.g. 5 with 3 URLs shows the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
