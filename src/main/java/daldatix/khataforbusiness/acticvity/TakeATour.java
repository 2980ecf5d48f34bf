/*
 * Shows a pager of four onboarding layouts with a row of dot indicators, where the selected page's
 * dot is highlighted. It moves to the next page every 3 seconds and wraps around; the delayed
 * runnable schedules itself again through autoScrollNextPage while flag stays true. Any touch on
 * the pager clears flag and stops the cycle. The get-started button opens HomeActivity when an
 * auth key is stored and MobileNumberVerifyFirstStep otherwise, passing on the incoming
 * mobileNumber and flagNavigation extras.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.CustomViewPager;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class TakeATour extends CustomAppActivity {
    public TextView getStartedBtn;
    public ViewPager viewPager;
    /**
     * Holds one dot per adapter page; a dot's index matches its page position.
     */
    public ImageView[] dots;
    public int dotsCount;
    public SharedPreferences sharedPreferences;
    /**
     * Only touchListener sets this, and only to false, so once the pager is touched auto-scroll
     * stays off for the life of the activity.
     */
    public boolean flag = true;

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, and moveTaskToBack
        // then backgrounds the task, so back leaves the app.
        finishAffinity();
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_a_tour);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        viewPager = findViewById(R.id.viewPager);
        LinearLayout linearLayout = findViewById(R.id.SliderDots);
        getStartedBtn = findViewById(R.id.getstartedd);
        getStartedBtn.setOnClickListener(getstartedlistener);
        List<Integer> takeatourlist = new ArrayList<Integer>();
        // The pager and the dots follow this list order, so tour_page3 is shown first.
        takeatourlist.add(R.layout.tour_page3);
        takeatourlist.add(R.layout.tour_page1);
        takeatourlist.add(R.layout.tour_page2);
        takeatourlist.add(R.layout.tour_page4);
        CustomViewPager pagerAdapter = new CustomViewPager(getApplicationContext(), takeatourlist);
        // Sized from the adapter so that onPageSelected's position always indexes into dots.
        dotsCount = pagerAdapter.getCount();
        dots = new ImageView[dotsCount];
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the gap between dots varies with screen density.
            params.setMargins(8, 0, 8, 0);
            linearLayout.addView(dots[i], params);
        }
        // The pager starts at position 0, so the first dot starts active; this needs dotsCount to
        // be at least one.
        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dots));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset first so that only the newly selected page stays highlighted.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_active_dots));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.active_dots));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOnTouchListener(touchListener);
        nextPageAutoScroll();
    }


    // Any touch on the pager stops the automatic scrolling
    public View.OnTouchListener touchListener = (v, event) -> {
        flag = false;
        // Returning false leaves the event unconsumed, so swiping still works.
        return false;
    };

    public View.OnClickListener getstartedlistener = v -> {
        gotoMobileVerificationFirstPage();
    };

    private void nextPageAutoScroll() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("currentpage",""+flag);
                if (flag) {

                    // Index 3 wraps back to 0 and any other page advances by one; for example 1
                    // goes to 2, and 3 goes to 0.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() == 3 ? 0 : viewPager.getCurrentItem() + 1, true);
                    // Schedules the next step only while the activity is not finishing.
                    if (!isFinishing()) autoScrollNextPage(TakeATour.this);
                }
            }
        }, 3000);

    }

    private void gotoMobileVerificationFirstPage() {
        Intent intentForOldUser;
        // A null default means a missing key takes the verification branch.
        String auth = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        if (StringHelper.isStringNotEmptyOrNotNull(auth)) {
            intentForOldUser = new Intent(getApplicationContext(), HomeActivity.class);
        } else {
            intentForOldUser = new Intent(getApplicationContext(), MobileNumberVerifyFirstStep.class);
        }
        intentForOldUser.putExtra("mobileNumber", getIntent().getStringExtra("mobileNumber"));
        intentForOldUser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentForOldUser.putExtra("flagNavigation", getIntent().getBooleanExtra("flagNavigation", false));
        intentForOldUser.putExtra("fromSignUp", false);
        startActivity(intentForOldUser);
        // finish removes the tour, so back from the next screen does not return here.
        finish();
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
    }

    public static void autoScrollNextPage(TakeATour tour){
        tour.nextPageAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("TakeATour");
    }
}
