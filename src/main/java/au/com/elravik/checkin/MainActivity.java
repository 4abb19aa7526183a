/*
 * Builds four action-bar tabs that swap fragments into the content area, sets up the shared image
 * loader, and reacts to how the screen was launched. A launch from a notification either jumps to
 * the Tips tab or shows a reminder alert, depending on the notification_type extra. On the very
 * first launch it opens the welcome screen, then records in preferences that the app has launched.
 * Every creation ends by showing a dialog whose buttons open support web pages. The options menu
 * opens the reminder settings or the immediate-help screen.
 */
package au.com.elravik.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainActivity extends Activity implements ActionBar.TabListener {
    /**
     * Static, and reassigned on every onCreate; mTipsFragment is also replaced each time the Tips
     * tab is selected.
     */
    public static PlanFragment mPlanFragment;
    public static ReviewFragment mReviewFragment;
    public static TipsFragment mTipsFragment;
    public static ResourcesFragment mResourcesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        //setup plan tab
        mPlanFragment = new PlanFragment();
        ActionBar.Tab tabPlan = actionBar.newTab();
        tabPlan.setText("Plan");
        tabPlan.setTabListener(this);
        // The tag carries the fragment that onTabSelected puts into the content area when this tab
        // is chosen; tabs are added as Plan, Review, Tips, Resources, giving positions 0 to 3.
        tabPlan.setTag(mPlanFragment);
        actionBar.addTab(tabPlan);

        //setup review tab
        mReviewFragment = new ReviewFragment();
        ActionBar.Tab tabReview = actionBar.newTab();
        tabReview.setText("Review");
        tabReview.setTabListener(this);
        tabReview.setTag(mReviewFragment);
        actionBar.addTab(tabReview);

        //setup tips tab
        mTipsFragment = new TipsFragment();
        ActionBar.Tab tabTips = actionBar.newTab();
        tabTips.setText("Tips");
        tabTips.setTabListener(this);
        tabTips.setTag(mTipsFragment);
        actionBar.addTab(tabTips);

        //setup resources tab
        mResourcesFragment = new ResourcesFragment();
        ActionBar.Tab tabResource = actionBar.newTab();
        tabResource.setText("Resources");
        tabResource.setTabListener(this);
        tabResource.setTag(mResourcesFragment);
        actionBar.addTab(tabResource);

        //setup universal image loader config
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Both memory size settings use 24 * 1024 = 24576 as the cache limit, and images loaded
        // without their own options are cached in memory and on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(24 * 1024)
                .memoryCache(new FIFOLimitedMemoryCache(24 * 1024))
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // getInstance returns the library's one shared loader, so image loading elsewhere uses the
        // configuration it was initialised with.
        imageLoader.init(config);

        Plan.init();

        //handle tips notification
        String startedFrom = getIntent().getStringExtra("started_from");
        // NotificationService sets started_from but no notification_type, so its notification
        // leads to the alert branch; only a type of "tip" selects index 2, the Tips tab.
        if (startedFrom != null && startedFrom.equals("notification_service")) {
            String notificationType = getIntent().getStringExtra("notification_type");
            if (notificationType != null && notificationType.equals("tip")) {
                //redirect user to Tips tab
                actionBar.setSelectedNavigationItem(2);
            }
            else {
                //show alert
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.notification_remind_title));
                builder.setMessage(getString(R.string.notification_remind_body));
                builder.create().show();
            }
        }

        //show Welcome screen to new users on app launch
        SharedPreferences settings = getSharedPreferences("AppStartup", MODE_PRIVATE);
        // A missing key reads as false, so a fresh install or cleared data shows the welcome
        // screen.
        boolean hasLaunched = settings.getBoolean("already_launched", false);
        if (!hasLaunched) {
            Intent welcome = new Intent(this, WelcomeActivity.class);
            this.startActivity(welcome);
        }

        //remember already_launched for next app launch
        settings.edit().putBoolean("already_launched", true).apply();

        //show Decommission Alert
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because it becomes the dialog's view; each button dismisses the
        // dialog, after opening its link where it has one.
        final View content = inflater.inflate(R.layout.decommission_alert, null);
        final AlertDialog alert = new AlertDialog.Builder(this).setView(content).create();

        content.findViewById(R.id.button_learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/get-support/have-the-conversation")));
                alert.dismiss();
            }
        });

        content.findViewById(R.id.button_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/get-support")));
                alert.dismiss();
            }
        });

        content.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        // Shown on every call to onCreate, with nothing stored to skip it later.
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled items return true to stop further processing; any other id goes to the default
        // handling.
        switch (id) {
            case R.id.action_reminder:
                Intent notification = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(notification);
                return true;
            case R.id.action_immediatehelp:
                startActivity(new Intent(MainActivity.this, ImmediateSupportActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The Tips tab gets a new fragment each time it is selected, with its tag and the static
        // field updated to it; the other tabs reuse the fragment built in onCreate.
        if (tab.getPosition()==2)
        {
            mTipsFragment=new TipsFragment();
            tab.setTag(mTipsFragment);
        }
        // The chosen tab's fragment replaces whatever is in the activity's content root; onCreate
        // sets no layout, so android.R.id.content is the container.
        ft.replace(android.R.id.content, (Fragment) tab.getTag());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
