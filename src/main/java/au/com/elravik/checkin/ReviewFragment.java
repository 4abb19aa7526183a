/*
 * Runs the review screen, where a three-stop slider picks how the review went and the list,
 * heading text and background change to match. Releasing the slider snaps it to 0, 100 or 200 and
 * calls setReviewOutcome. That method updates the heading from review.json's review_outcomes
 * array, sets the background and passes the outcome to ReviewAdapter. A row click looks up the
 * same outcome's array by the row id, logs the tip title to analytics and opens InfoActivity with
 * the entry. mCurrentReviewOutcome ties the click handler to whatever the slider last chose.
 */
package au.com.elravik.checkin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

// This is the Fragment that displays the review screen
public class ReviewFragment extends Fragment {

	/**
	 * Order matters here: setReviewOutcome maps the three values to review_outcomes indexes 0, 1
	 * and 2.
	 */
	public static enum REVIEW_OUTCOME { NOTSOGREAT, OKAY, GREAT };
	
	private JSONObject mReviewData = null;
	private JSONArray mReviewOutcomes;
	private ListView mListView;
	private TextView mTextView;
	private ReviewAdapter mReviewAdapter;
	/**
	 * Read by the click handler to pick which JSON array the clicked id indexes; it is set at the
	 * end of every setReviewOutcome call.
	 */
	private REVIEW_OUTCOME mCurrentReviewOutcome;

	// <code>mReviewData</code> is initialized when the fragment view is created.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Review", null);
		
		// Inflate the fragment view by inflating the layout resource file
		View v = inflater.inflate(R.layout.review, null);		
		
		// Create and add review list adapter
		mListView = (ListView)v.findViewById(R.id.reviewListView);
		mReviewAdapter = new ReviewAdapter(getActivity(), REVIEW_OUTCOME.OKAY);
		
		// Create and add header view from "review_header.xml"
		View listHeaderView = getActivity().getLayoutInflater().inflate(R.layout.review_header, mListView, false);
		// This header stays selectable, unlike the one on the resources screen. A click on it
		// gives id -1, and the JSON lookup then throws, which the catch below absorbs.
		mListView.addHeaderView(listHeaderView);
		mListView.setAdapter(mReviewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				//We launch a InfoActivity whenever a row is clicked
				try {
					JSONArray reviewListData = null;
					switch (mCurrentReviewOutcome) {
						case NOTSOGREAT:
							reviewListData = mReviewData.getJSONArray("review_outcome_notsogreat");
							break;
							case OKAY:
							reviewListData = mReviewData.getJSONArray("review_outcome_okay");
							break;
							case GREAT:
							reviewListData = mReviewData.getJSONArray("review_outcome_great");
							break;
					}
					
					// The id comes from ReviewAdapter.getItemId, which returns the position within
					// its own list, so the header does not shift the index.
					int rowIndex = (int)id;
					String title = reviewListData.getJSONObject(rowIndex).getString("title");
					String content = reviewListData.getJSONObject(rowIndex).getString("content");
					
					Intent i = new Intent(getActivity(), InfoActivity.class);
					i.putExtra("rowIndex", rowIndex);
					i.putExtra("title", title);
					i.putExtra("content", content);
					Bundle storyBundle = new Bundle();
					storyBundle.putString("Tip", title);
					FirebaseAnalytics.getInstance(getActivity()).logEvent("Review", storyBundle);
					startActivity(i);
					} catch (Exception e) {
					e.printStackTrace();
				}
		    }

		});
		
		// Attach text view
		mTextView = (TextView)v.findViewById(R.id.textView);
		 
		// Attact SeekBar
		SeekBar seekBar = (SeekBar)v.findViewById(R.id.seekBar);
		
		// Attach onSeekBarChangeListener
		seekBar.setOnSeekBarChangeListener(
			    new SeekBar.OnSeekBarChangeListener() {
			    	@Override
			    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    		Log.i("ReviewFragment", "onProgressChanged " + progress + " : " + fromUser);
			    	}

			    	@Override
			    	public void onStartTrackingTouch(SeekBar seekBar) {
			    		Log.i("ReviewFragment", "onStartTrackingTouch");
			    	}

			    	@Override
			    	public void onStopTrackingTouch(SeekBar seekBar) {
			    		// Set slider according to review outcome
			    		int progress = seekBar.getProgress();
			    		// Thresholds sit halfway between the stops. For example, releasing at 120
			    		// snaps to 100 and selects OKAY, and releasing at 160 snaps to 200 and
			    		// selects GREAT.
			    		if (progress < 50) {
				    		seekBar.setProgress(0);
			    			setReviewOutcome(REVIEW_OUTCOME.NOTSOGREAT);
			    		} else if (progress < 150) {
				    		seekBar.setProgress(100);
				    		setReviewOutcome(REVIEW_OUTCOME.OKAY);
			    		} else {
				    		seekBar.setProgress(200);
			    			setReviewOutcome(REVIEW_OUTCOME.GREAT);
			    		}
			    	}
			    }
		    );

		// Initialize correct review outcome
		mReviewOutcomes = null;
		// Runs after mTextView and mListView are assigned, because setReviewOutcome writes to
		// both. mReviewOutcomes is cleared just before this so it is read again for this view,
		// while mReviewData keeps any copy already loaded.
		setReviewOutcome(REVIEW_OUTCOME.OKAY);
		
		return v;
	}

	private void setReviewOutcome(REVIEW_OUTCOME reviewOutcome) {
		if (mReviewData == null) {
			//Important: pass in getActivity().getApplicationContext()
			mReviewData = LocalData.loadJSON(getActivity().getApplicationContext(), "review.json");
		}

		if (mReviewOutcomes == null) {
			try {
				mReviewOutcomes = mReviewData.getJSONArray("review_outcomes");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		try {
			// Set view according to review outcome
			switch (reviewOutcome) {
			case NOTSOGREAT:
				mTextView.setText(mReviewOutcomes.getString(0));
				mListView.setBackgroundResource(R.drawable.bg_not_so_great);
				break;
			case OKAY:
				mTextView.setText(mReviewOutcomes.getString(1));
				mListView.setBackgroundResource(R.drawable.app_bg);
				break;
			case GREAT:
				mTextView.setText(mReviewOutcomes.getString(2));
				mListView.setBackgroundResource(R.drawable.bg_great);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recorded before the adapter swaps its data, so any click after this call indexes the
		// same array the list now shows.
		mCurrentReviewOutcome = reviewOutcome;
		mReviewAdapter.setReviewOutcome(reviewOutcome);
	}
}
