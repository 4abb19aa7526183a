/*
 * Lists the choices for one step of the plan, read from element index of the "plan_steps" array in
 * plan.json. Element 0 of that step's array is the step's prompt, which PlanItemActivity shows as
 * the list header, so the row at position p shows element p + 1. Each row's text colour and end
 * image come from RowColours by row position, and its info button opens InfoActivity with that
 * choice's title and content.
 */
package au.com.elravik.checkin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This adapter provides the list of options for a single step of the plan.
 */
public class PlanItemAdapter extends BaseAdapter {

    // Layout inflater.
    private LayoutInflater mLayoutInflater;

    // Context.
    private Context mContext;

    // Steps.
    private JSONArray mPlanItemSteps;

    // Constructor.
    public PlanItemAdapter(Context context, int index) {

        // Keep references.
        mContext = context;

        // Setup.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Get details.
        JSONObject planDetails = LocalData.loadJSON(context, "plan.json");
        try {
            // On any failure the stack trace is printed and mPlanItemSteps keeps its null default.
            mPlanItemSteps = planDetails.getJSONArray("plan_steps").getJSONArray(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For example, a step array of 5 elements gives 4 choice rows.
     */
    @Override
    public int getCount() {
        // Subtract 1 because the first entry is used for the header view.
        return mPlanItemSteps.length() - 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // PlanItemActivity reads this id and takes element id + 1 as the subtitle, the same offset
        // used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.plan_item_row, null);
        }

        // Text.
        String text = "";
        try {
            // Position 0 shows element 1; if the element or its title is missing, the row shows an
            // empty string.
            text = mPlanItemSteps.getJSONObject(position + 1).getString("title");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Update the text.

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(text);

        // Update colour.

        int colour = RowColours.getColourIdForRow(position);
        // The colour follows the row position, so the first choice of every step gets the same
        // colour.
        textView.setTextColor(convertView.getResources().getColor(colour));

        // Update button.

        final int index = position + 1;

        // A new listener is set on each call, so a recycled row's button always opens the choice
        // now shown in that row; "rowIndex" is sent as index - 1, the row position again.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewInfoButton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String title = mPlanItemSteps.getJSONObject(index).getString("title");
                    String content = mPlanItemSteps.getJSONObject(index).getString("content");

                    Intent intent = new Intent(mContext, InfoActivity.class);
                    intent.putExtra("rowIndex", index-1);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    mContext.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Image.

        imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // The end image also follows the row position, matching the text colour chosen above.
        imageView.setImageResource(RowColours.getImageIdForRowEnd(position));

        return convertView;
    }
}
