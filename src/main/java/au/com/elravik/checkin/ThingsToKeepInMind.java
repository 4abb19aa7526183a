/*
 * Shows the things-to-keep-in-mind list from plan.json under a header, and opens InfoActivity with
 * a row's index, title and content when that row is clicked. The activity and its inner adapter
 * each load plan.json and read the same things_to_keep_in_mind array, so the id the adapter
 * returns for a row is a valid index into the activity's copy. Any options-menu selection finishes
 * the activity. Each stop calls showGoodStuff on the plan fragment held by MainActivity.
 */
package au.com.elravik.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

// This is the Activity that handles the display of Things to keep in mind
public class ThingsToKeepInMind extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		// Sets the name of the current screen in Firebase Analytics.
		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Things to keep in mind",null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	

		super.onCreate(savedInstanceState);
		setContentView(R.layout.things);
		
		// Kept final so the click listener can read it. It is loaded separately from the adapter's
		// copy of the same file.
		final JSONObject planDetails = LocalData.loadJSON(this, "plan.json");
		
		// Find the ListView
		ListView listView = (ListView) findViewById(R.id.listView);
		
		// Create and add header view from "things_header.xml"
		View listHeaderView = getLayoutInflater().inflate(R.layout.things_header, listView, false);
		listView.addHeaderView(listHeaderView);

		ThingsToKeepInMindAdapter thingsAdapter = new ThingsToKeepInMindAdapter(this);
		listView.setAdapter(thingsAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			//Set the click listener.
			//Launch a new activity when a row is clicked.
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// the header row has a negative id
				if (id < 0) {
					return;
				}
				
				try {
					JSONArray planListData = planDetails.getJSONArray("things_to_keep_in_mind");

					// The adapter returns the position within its own data as the id, so the
					// header row above does not shift the index.
					int rowIndex = (int)id;
					String title = planListData.getJSONObject(rowIndex).getString("title");
					String content = planListData.getJSONObject(rowIndex).getString("content");
					Intent i = new Intent(ThingsToKeepInMind.this, InfoActivity.class);
					i.putExtra("rowIndex", rowIndex);
					i.putExtra("title", title);
					i.putExtra("content", content);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// The action bar can be absent depending on the theme, hence the null check before
		// enabling the up arrow.
		if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
		}		

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		// Every menu item, including the up arrow, ends this screen.
		finish();		
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onStop() {
		// Runs on every stop, so it also fires when this screen only goes to the background.
		MainActivity.mPlanFragment.showGoodStuff();
		super.onStop();
	}

	private class ThingsToKeepInMindAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private JSONArray mData;

		public ThingsToKeepInMindAdapter(Context context) {
			mContext = context;		
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			JSONObject planData = LocalData.loadJSON(mContext, "plan.json");
			try {
				mData = planData.getJSONArray("things_to_keep_in_mind");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return mData.length();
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
				v = mLayoutInflater.inflate(R.layout.things_row, null);
			}
			
			// find text view for title and set text
			TextView textView = (TextView) v.findViewById(R.id.textView);
			int colourId;
			try {
				textView.setText(mData.getJSONObject(position).getString("title"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		    // Unlike ReviewAdapter, this uses the end-variant images; both cycle every five rows.
		    colourId = RowColours.getColourIdForRow(position);
		    textView.setTextColor(v.getResources().getColor(colourId));
		    
		    ImageView imageView = (ImageView)v.findViewById(R.id.imageView); 
		    int imageId = RowColours.getImageIdForRowEnd(position);
		    imageView.setImageResource(imageId);
			
			// return
			return v;
		}
	}
	
}
