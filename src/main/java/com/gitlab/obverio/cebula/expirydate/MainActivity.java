/*
 * Sets up the main screen: a toolbar titled with today's day and month, three tabs driven by a
 * view pager, and an app-rating prompt. Stored data is loaded from the database once the views
 * exist, and written back every time the activity stops.
 */
package com.gitlab.obverio.cebula.expirydate;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gitlab.obverio.cebula.expirydate.db.Database;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vorlonsoft.android.rate.AppRate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Day and month only, e.g. 5 March becomes "05.03"; the title is built once in onCreate, so it
     * keeps that date while the screen stays open.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM", Locale.ENGLISH);
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = "Expiry Date (" + dateFormat.format(new Date()) + ")";
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle, so the adapter has to be set on the
        // pager before this call.
        tabs.setupWithViewPager(viewPager);

        Database.readFromDatabase(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Whichever dialog button is clicked, the listener logs the same analytics event; the
        // button index i is not used.
        AppRate.with(this)
                .setInstallDays((byte) 0)
                .setLaunchTimes((byte) 15)
                .setOnClickButtonListener(i -> FirebaseEvents.logAppRateDialogShown(firebaseAnalytics))
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop, not only on destroy, writes back changes made on any screen before
        // the app goes to the background.
        Database.saveToDatabase(this);
    }
}
