/*
 * Shows the info tour as pages in a ViewPager filled by TourAdapter, with a close button that
 * finishes the activity. On creation it also passes false to PreferenceHelper.showTour and reports
 * the info-tour app location to BadgeManager.
 */
package de.velmefen.android.ernaehrungspyramide;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.velmefen.android.ernaehrungspyramide.tour.TourAdapter;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

public class TourActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tour);

        ViewPager pager = findViewById(R.id.viewPager);
        TourAdapter adapter = new TourAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        findViewById(R.id.btn_close_tour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PreferenceHelper.showTour(false);
        BadgeManager.checkApplocation(this, BadgeManager.APPLOCATION_INFOTOUR);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called before super so the keyboard helper sees every touch event, even ones a child
        // view later consumes.
        Helper.hideKeyboardOnTouchElsewhere(ev, TourActivity.this);
        return super.dispatchTouchEvent(ev);
    }
}
