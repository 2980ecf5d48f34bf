/*
 * Supplies the pages of a swipeable tour, inflating one layout per position and attaching it to
 * the ViewPager container. The page count is the size of the given list. Positions 0 to 3 map to
 * fixed layouts in the order tour_page3, tour_page1, tour_page2, tour_page4. Each page's own view
 * is returned as its key, and isViewFromObject and destroyItem rely on that.
 */
package daldatix.khataforbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import daldatix.khataforbusiness.R;

import java.util.List;

public class CustomViewPager extends PagerAdapter {

    public List<Integer> strings;
    public Context mContext;
    public LayoutInflater mLayoutInflater;

    public CustomViewPager(Context context, List<Integer> strings) {
        mContext = context;
        this.strings = strings;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is cast to RelativeLayout here and in isViewFromObject, so each page layout's
        // root must be a RelativeLayout, or a ClassCastException is thrown.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates with the container's context. attachToRoot is false, so each branch adds its
        // view to the container explicitly.
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        //Setting Layout Resources
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.tour_page3, container, false);
                // Add the newly created View to the ViewPager
                container.addView(view, 0);

                break;
            case 1:
                view = inflater.inflate(R.layout.tour_page1, container, false);
                // Add the newly created View to the ViewPager
                container.addView(view, 0);

                break;
            case 2:
                //Getting Layout Resources
                view = inflater.inflate(R.layout.tour_page2, container, false);
                // Add the newly created View to the ViewPager
                container.addView(view, 0);
                break;
            case 3:
                //Getting Layout Resources
                view = inflater.inflate(R.layout.tour_page4, container, false);
                // Add the newly created View to the ViewPager
                container.addView(view, 0);
                break;
            default:
                view = inflater.inflate(-1, container, false);
                container.addView(view, 0);
                break;
        }
        // Return the View
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check: a page matches only the exact view that instantiateItem returned for it.
        return view == (RelativeLayout) object;
    }

}
