package au.com.elravik.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity is shown when a user taps on a row in the plan list to edit it.
 */
public class PlanItemActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_item_activity);

        // Row's index is provided using the intent.
        Bundle extras = getIntent().getExtras();
        // Step index 0 to 3, as set by PlanFragment.
        final int index = extras.getInt("index");

        // Setup list view for this activity.
        final ListView listView = (ListView) findViewById(R.id.planItemListView);

        // Get adapter.
        final PlanItemAdapter adapter = new PlanItemAdapter(this, index);

        // Get and set the header view.
        View headerView = getLayoutInflater().inflate(R.layout.plan_item_header, listView, false);
        TextView textView = (TextView) headerView.findViewById(R.id.textView);

        // Default text for header.
        JSONObject planDetails = LocalData.loadJSON(this, "plan.json");
        final JSONArray planSteps;
        try {
            planSteps = planDetails.getJSONArray("plan_steps");
            // Entry 0 of each step's array is the step's prompt. The options start at entry 1.
            textView.setText(planSteps.getJSONArray(index).getJSONObject(0).getString("content"));
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure, returns before the header and adapter are attached, leaving the list
            // empty.
            return;
        }

        // The header is not selectable, so taps on it never reach the listener.
        listView.addHeaderView(headerView, null, false);

        // Setup the list view.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Update subtitle based on selection.
                if (id < 0) {
                    // Header rows report id -1. Only option rows carry their position as id.
                    return;
                }
                Plan.PlanItem planItem = Plan.mPlanItems[index];
                // The option index doubles as the colour index, so the main list's icon matches
                // the chosen option.
                planItem.mColourIndex = (int) id;
                try {
                    // The +1 skips the prompt entry. If this fails, the previous sub-title is kept
                    // and the step is still marked done.
                    planItem.mSubTitle = planSteps.getJSONArray(index).getJSONObject((int)id + 1).getString("title");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Update status in main list.
                MainActivity.mPlanFragment.moveToNextItem(index);

                // Close this activity.
                finish();
            }
        });

        // Show the up button.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();

        return super.onOptionsItemSelected(item);
    }

}
