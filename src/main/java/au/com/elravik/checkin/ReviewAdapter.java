/*
 * Supplies the rows of the review list. For the chosen outcome it takes the matching array from
 * review.json and shows each entry's title, with a colour and image cycled by RowColours. The
 * parsed JSON is loaded once and kept, and each setReviewOutcome call swaps the active array and
 * refreshes the list. ReviewFragment reads the same keys when a row is clicked, using the
 * position-based id returned here as the array index.
 */
package au.com.elravik.checkin;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private JSONObject mReviewData = null;
	private JSONArray mReviewListData = null;

	public ReviewAdapter(Context context, ReviewFragment.REVIEW_OUTCOME reviewOutcome) {
		mContext = context;		
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setReviewOutcome(reviewOutcome);
	}
	
	public void setReviewOutcome(ReviewFragment.REVIEW_OUTCOME reviewOutcome) {
		// The file is parsed only on the first call; later outcome changes reuse the cached
		// object.
		if (mReviewData == null) {
			mReviewData = LocalData.loadJSON(mContext, "review.json");
		}
		
		try {
			switch (reviewOutcome) {
			case NOTSOGREAT:
				mReviewListData = mReviewData.getJSONArray("review_outcome_notsogreat");
				break;
			case OKAY:
				mReviewListData = mReviewData.getJSONArray("review_outcome_okay");
				break;
			case GREAT:
				mReviewListData = mReviewData.getJSONArray("review_outcome_great");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		notifyDataSetChanged();
	}	
	
	@Override
	public int getCount() {
		return mReviewListData.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// construct the layout if necessary
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.review_row, null);
		}

		// find text view for title and set text
		TextView textView = (TextView) v.findViewById(R.id.textView);

		try {
			textView.setText(mReviewListData.getJSONObject(position)
					.getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    WindowManager wm = (WindowManager) v.getContext()
	        .getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);

	    // Row 6 gets the same colour and image as row 1, because RowColours wraps positions modulo
	    // 5.
	    int colourId = RowColours.getColourIdForRow(position);
	    textView.setTextColor(v.getResources().getColor(colourId));
	    
	    // shift the row image so it sits 30dp from the right edge of the screen
	    float offset = TypedValue.applyDimension(
	        TypedValue.COMPLEX_UNIT_DIP, 30, v.getResources()
	            .getDisplayMetrics());
	    ImageView imageView = ((ImageView) v.findViewById(R.id.imageView));
	    // For example, a 1080 px wide screen at density 3 gives a 30 dp offset of 90 px, so the
	    // image is translated 990 px along x. The width used is the full display width, not the
	    // row's own width.
	    imageView.setTranslationX((size.x - offset));

	    int imageId = RowColours.getImageIdForRow(position);
	    imageView.setImageResource(imageId);

		// return
		return v;
	}
	
}
