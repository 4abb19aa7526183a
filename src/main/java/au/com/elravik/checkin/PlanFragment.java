package au.com.elravik.checkin;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nirhart.parallaxscroll.views.ParallaxListView;

/**
 * This is the Fragment that contains the plan's list view.
 */
public class PlanFragment extends Fragment {

    // Constants.
    private static final String[] ANALYTICS_STEP_NAMES = new String[] {
            "step 1: Where will I check-in?",
            "step 2: How will I begin?",
            "step 3: What will I say?",
            "step 4: What can I do to help?"
    };

    // Fragment's main view.
    ParallaxListView mListView;

    // The plan's adapter.
    PlanAdapter mAdapter;

    // Footer view.
    View mFooterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Log screen for analytics.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Plan your check-in", null);

        // Inflate the XML view.
        View view = inflater.inflate(R.layout.plan, null);

        // Setup the list.
        mAdapter = new PlanAdapter(getActivity());
        // The list has the parallax header at position 0, steps 0 to 3 at positions 1 to 4, and
        // the footer, when shown, at 5.
        mListView = (ParallaxListView) view.findViewById(R.id.planListView);

        // Header & footer views.
        LayoutInflater activityInflater = getActivity().getLayoutInflater();
        View headerView = activityInflater.inflate(R.layout.plan_header, mListView, false);
        mFooterView = activityInflater.inflate(R.layout.plan_footer, mListView, false);

        mListView.addParallaxedHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        // Keep reference to this object.
        final PlanFragment thisFragment = this;

        // Handle item selection to show other activity.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from PlanAdapter and equals the step index. Rows outside 0 to 3,
                // such as a header or footer, are ignored.
                if (id < 0 || id >= Plan.mPlanItems.length) {
                    return;
                }

                // Steps unlock in order. Tapping a locked step does nothing.
                if (!Plan.mPlanItems[(int)id].mEnabled) {
                    return;
                }

                Intent intent = new Intent(thisFragment.getActivity(), PlanItemActivity.class);
                // PlanItemActivity reads this extra to choose which step to edit.
                intent.putExtra("index", (int)id);
                startActivity(intent);
            }
        });

        // Button: Things to keep in mind.
        Button buttonThingsToKeepInMind = (Button) mFooterView.findViewById(R.id.buttonThingsToKeepInMind);
        buttonThingsToKeepInMind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisFragment.getActivity(), ThingsToKeepInMind.class);
                startActivity(intent);
            }
        });

        // Button: Save.
        Button buttonSave = (Button) mFooterView.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Share the plan by email.

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, "My check-in plan");
                intent.putExtra(Intent.EXTRA_TEXT, Plan.getShareString());

                try {
                    startActivity(Intent.createChooser(intent, "Send"));
                } catch (ActivityNotFoundException ex) {
                    // Reached when no installed app can handle the send intent.
                    Toast.makeText(view.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Button: Reset plan.
        Button buttonReset = (Button) mFooterView.findViewById(R.id.buttonReset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Remove footer view.
                mListView.removeFooterView(mFooterView);

                // Reset plan.
                Plan.init();

                // Update list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        mListView.refreshDrawableState();
                        mListView.invalidate();
                    }
                });

                // Scroll to top.
                mListView.smoothScrollToPosition(1);
            }
        });

        // Show footer view if all plan items are done.
        boolean allDone = true;
        // Plan is static, so a recreated fragment restores the footer for a plan that is already
        // complete.
        for (int i = 0; i < Plan.mPlanItems.length; i++) {
            if (!Plan.mPlanItems[i].mDone) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            // Remove then add footer to make sure it appears at the bottom.
            mListView.removeFooterView(mFooterView);
            mListView.addFooterView(mFooterView);
        }

        return view;
    }

    /**
     * Move to next item in plan.
     */
    public void moveToNextItem(int index) {
        // index must be 0 to 3.
        Plan.PlanItem planItem = Plan.mPlanItems[index];

        // Scroll so row is at top.
        if (!planItem.mDone) {
            // Step k sits at list position k+1. This scrolls to the following step; for example,
            // index 1 scrolls to position 3, which is step 2. A step that is already done and is
            // re-edited does not scroll.
            mListView.smoothScrollToPosition(index+1+1);
        }

        // Update status.
        planItem.setDone(true);

        // Animate image when item's updated.
        planItem.mShouldAnimate = true;

        // Enable next item.
        int next = index + 1;
        // The next step stays enabled if it already was.
        if (next < Plan.mPlanItems.length) {

            // Enable item.
            Plan.mPlanItems[next].mEnabled = true;

            // Track progress in analytics.

            Bundle bundle = new Bundle();
            // The key uses the next index, so answering step 0 logs "Step_1" and the last step
            // logs "Step_4". The value is the chosen sub-title.
            bundle.putString(String.format("Step_%d", next), planItem.mSubTitle);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Logged on every answer, including re-edits of done steps.
            firebaseAnalytics.logEvent("Check_in", bundle);

        } else {
            // Remove then add footer to make sure it appears at the bottom.
            mListView.removeFooterView(mFooterView);
            mListView.addFooterView(mFooterView);
            // Position 5 is the footer, just after the four step rows.
            mListView.smoothScrollToPosition(next + 1);

            // Track progress in analytics.

            Bundle bundle = new Bundle();
            bundle.putString(String.format("Step_%d", next), planItem.mSubTitle);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("Check_in", bundle);

            // Track end event.

            Bundle completeBundle = new Bundle();
            // A separate event marks completion. It fires each time the last step is answered.
            completeBundle.putString("complete", "complete");

            firebaseAnalytics.logEvent("Check_in", completeBundle);
        }

        // Update list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mListView.refreshDrawableState();
                mListView.invalidate();
            }
        });
    }

    /**
     * Show page with extra info the first time the user completes a plan item.
     */
    public void showGoodStuff() {
        // Show other activity if this is the first time to complete a plan item

        SharedPreferences preferences = getActivity().getSharedPreferences("GoodStuffShown", Context.MODE_PRIVATE);
        // The flag is written on every call, so GoodStuff opens only on the first call.
        boolean shown = preferences.getBoolean("shown", false);

        if (!shown) {
            Intent intent = new Intent(getActivity(), GoodStuff.class);
            startActivity(intent);
        }

        // Update pref.

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("shown", true);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }
}
