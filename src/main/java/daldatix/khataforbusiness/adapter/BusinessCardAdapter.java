package daldatix.khataforbusiness.adapter;

import androidx.fragment.app.FragmentManager;

/**
 * Pages the business card fragments, in the order they are added.
 */
public class BusinessCardAdapter extends ViewPagerAdapter {

    public BusinessCardAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
