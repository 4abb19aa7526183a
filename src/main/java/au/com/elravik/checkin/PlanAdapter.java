package au.com.elravik.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * This is the main adapter that shows each step in the plan as rows of the list.
 */
public class PlanAdapter extends BaseAdapter {

    // Layout inflater.
    private LayoutInflater mLayoutInflater;

    // Context.
    private Context mContext;

    // Plan details.
    private JSONObject mPlanDetails;

    // Constructor.
    public PlanAdapter(Context context) {

        mContext = context;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // plan.json supplies the default title shown for each step that is not done yet.
        mPlanDetails = LocalData.loadJSON(context, "plan.json");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.plan_row, null);
        }

        // Default background is white.
        convertView.setBackgroundColor(Color.WHITE);

        // Get text views to show both title and sub-title.
        TextView textView = (TextView) convertView.findViewById(R.id.textPlan);
        TextView textViewNumber = (TextView) convertView.findViewById(R.id.textPlanNumber);

        // Get screen dimensions.
        WindowManager wm = (WindowManager) convertView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Row's number.
        textViewNumber.setText(Integer.toString(position + 1));

        // The plan step for this row.
        Plan.PlanItem planItem = Plan.mPlanItems[position];

        // Text.
        String str = "";
        String title = "";

        // Done rows show the bold done-title followed by the chosen sub-title. The whole string is
        // parsed as HTML, so markup in a sub-title is interpreted.
        if (planItem.mDone) {
            str = "<b>" + planItem.mTitle + "</b> " + planItem.mSubTitle;
        } else {
            try {
                // Uses entry 0 of this step's array in plan.json. A missing key or index leaves
                // the row text empty rather than failing.
                title = mPlanDetails.getJSONArray("plan_steps").getJSONArray(position).getJSONObject(0).getString("title");
                str = title;
            } catch (Exception ex) {
            }
        }
        textView.setText(Html.fromHtml(str));

        // Image starts hidden off to the right ("hiddenXDist").
        float hiddenXDist = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, convertView.getResources().getDisplayMetrics());

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

        if (planItem.mDone) {

            // Done rows rest 30dp to the left. The animation below moves relative to this offset.
            imageView.setTranslationX(-hiddenXDist);

            if (planItem.mShouldAnimate) {

                // Setup an animation for the image to come in from the right.
                Animation animation = new TranslateAnimation(size.x - hiddenXDist, 0, 0, 0);
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Cleared at start, so later getView calls for this row do not restart the
                        // slide.
                        planItem.mShouldAnimate = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Start the animation.
                imageView.startAnimation(animation);
            }

            // If row is done, change text colour back to white.
            textViewNumber.setTextColor(Color.WHITE);
            textView.setTextColor(Color.WHITE);

        } else {

            // Incomplete rows push the image right by the screen width less 30dp. For example, at
            // 1080 px wide and density 3, 30dp is 90 px, giving 990 px.
            imageView.setTranslationX(size.x - hiddenXDist);

            // Colour used for this row.
            int rowColour = RowColours.getColourIdForRow(planItem.mColourIndex);

            // Update the number and text colour of the row.
            textViewNumber.setTextColor(convertView.getResources().getColor(rowColour));
            textView.setTextColor(convertView.getResources().getColor(rowColour));
        }

        // Update the row's icon based on the colour scheme.
        // The icon follows the same colour index as the text.
        imageView.setImageResource(RowColours.getImageIdForRow(planItem.mColourIndex));

        // If item is enabled, change background color to indicate to the user.
        if (planItem.mEnabled) {
            // The background depends on enabled state, not done state, and always overrides the
            // white set above.
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.row_enabled));
        } else {
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.row_disabled));
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Must equal Plan.mPlanItems.length, because getView indexes that array by position.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // PlanFragment treats this id as the step index.
        return position;
    }
}
