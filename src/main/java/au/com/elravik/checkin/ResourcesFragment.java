/*
 * Builds the resources screen: a fixed list of labels shown through ResourcesAdapter under a
 * non-selectable header, plus a click handler that opens one of four screens or starts an email.
 * Clicks are dispatched on the row id. Two of the rows log a Firebase Analytics event and then
 * offer a chooser for a prefilled support email; if no app can take it, a short toast appears
 * instead. The screen name is reported to analytics each time the view is created.
 */
package au.com.elravik.checkin;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ResourcesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Resources", null);
		
		// Inflate the fragment view by inflating the layout resource file
		View rootView = inflater.inflate(R.layout.resources, null);

		// Create a ListView based on a string array
		ListView listView = (ListView) rootView.findViewById(R.id.resourcesListView);
		// The blank entry at index 3 separates the two groups of labels, and the click switch
		// below has no case for id 3.
		final String[] values = new String [] {
	        "Immediate support",
	        "Places to get support",
	        "Useful apps and services",
	        "",
	        "About this app",
	        "Give us feedback",
	        "Tell us your story"
		};

		ResourcesAdapter adapter = new ResourcesAdapter(getActivity(), values);

		// Create and add a non-selectable header view from 'resources_header.xml'
		View listHeaderView = getActivity().getLayoutInflater().inflate(R.layout.resources_header, listView, false);
		// Passing false makes the header unselectable, so no click is delivered for it. The header
		// also takes list position 0, which is why the switch keys on id rather than position.
		listView.addHeaderView(listHeaderView, null, false);

		listView.setAdapter(adapter);
		// Captured as a final local so the anonymous listener can use the hosting activity for
		// resources and toasts.
		final Activity thisActivity = getActivity();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
		    	// An id with no case, such as 3, falls through and nothing happens.
		    	switch ((int) id) {
		    		case 0:
		    			Intent intent = new Intent(getActivity(), ImmediateSupportActivity.class);
		    			startActivity(intent);
		    			break;
		    		case 1:
		    			intent = new Intent(getActivity(), PlacesActivity.class);
		    			startActivity(intent);
		    			break;
		    		case 2:
		    			intent = new Intent(getActivity(), UsefulAppsActivity.class);
		    			startActivity(intent);
		    			break;
		    		case 4:
		    			intent = new Intent(getActivity(), AboutActivity.class);
		    			startActivity(intent);
		    			break;
		    		case 5:

		    			// The event name is shared with case 6, so the bundle key alone tells the
		    			// two actions apart; its value is empty.
		    			Bundle feedback = new Bundle();
		    		    feedback.putString("Give_Feedback", "");
		    		    FirebaseAnalytics.getInstance(getActivity()).logEvent("Resources", feedback);

		    			String[] emails = {thisActivity.getResources().getString(R.string.SUPPORT_EMAIL)};
		    			// ACTION_SEND with the message/rfc822 type limits the chooser to apps that
		    			// handle that MIME type. The recipient must go in EXTRA_EMAIL as a String
		    			// array.
		    			Intent i = new Intent(Intent.ACTION_SEND);
		    			i.setType("message/rfc822");
		    			i.putExtra(Intent.EXTRA_EMAIL, emails);
		    			i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		    			i.putExtra(Intent.EXTRA_TEXT   , "We would really like to hear your feedback on how to improve this app or what your favourite features are, so please drop us an email.");
		    			// When no activity can take the intent, startActivity throws
		    			// ActivityNotFoundException; catching it keeps the screen running and
		    			// shows a toast instead.
		    			try {
		    				startActivity(Intent.createChooser(i, "Send"));
		    			} catch (ActivityNotFoundException ex) {
		    				Toast.makeText(thisActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();				
		    			}
		    			break;


		    		case 6:

		    			// Same flow as case 5, with a different analytics key, subject and body.
		    			Bundle storyBundle = new Bundle();
		    			storyBundle.putString("Tell_us_your_story", "");
		    			FirebaseAnalytics.getInstance(getActivity()).logEvent("Resources", storyBundle);
		    			String[] storyEmail = {thisActivity.getResources().getString(R.string.SUPPORT_EMAIL)};
		    			Intent story = new Intent(Intent.ACTION_SEND);
		    			story.setType("message/rfc822");
		    			story.putExtra(Intent.EXTRA_EMAIL, storyEmail);
		    			story.putExtra(Intent.EXTRA_SUBJECT, "Tell us your story");
		    			story.putExtra(Intent.EXTRA_TEXT   , "We'd love to hear how The Check-in app helped you start a conversation with your friend. Please let us know your story so we can share it with other young people.");
		    			try {
		    				startActivity(Intent.createChooser(story, "Send"));
		    			} catch (ActivityNotFoundException ex) {
		    				Toast.makeText(thisActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();				
		    			}

		    			break;

		    	}
		  }

		});			
		
		// Return the fragment view
		return rootView;
	}
	
}
