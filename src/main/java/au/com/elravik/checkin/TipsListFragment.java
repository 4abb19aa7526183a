/*
 * Shows a paged list of tips fetched from the server under one of three filters: popular, all, or
 * the user's favourites. The inner adapter does the fetching. Each response sets the total count,
 * replaces or extends the shared mTips array, and records the next page number. getView asks for
 * that next page when it draws a row past the loaded tips. Tapping a row reads that tip back out
 * of mTips and opens TipsSingleActivity with its fields, and the radio buttons restart loading
 * from page 0 under a new filter. Two other buttons swap in TipsFragment or open an email chooser.
 */
package au.com.elravik.checkin;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsListFragment extends Fragment {

	/**
	 * Set from each response's count at 20 tips per page; for example, a count of 45 gives 1 +
	 * 44/20 = 3.
	 */
	private int mNumPages;
	private static enum FILTER {POPULAR, ALL, FAVOURITES};
	/**
	 * Tips loaded so far for the current filter, in server order. The adapter fills it, and the
	 * click handler reads it by row position.
	 */
	private JSONArray mTips;

	public TipsListFragment() {
		super();
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Records this as the "View All Tips" screen in Firebase Analytics each time the view is
		// created.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		firebaseAnalytics.setCurrentScreen(getActivity(), "View All Tips",null);

		View view = inflater.inflate(R.layout.tips_list, null);
		
		// Its constructor starts fetching the first page of all tips at once.
		final TipsListAdapter tipsListAdapter = new TipsListAdapter(getActivity());
		
		// Bind tipsListAdapter with ListView
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(tipsListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				
				try {
					// The row position indexes mTips directly, because the adapter's getItem
					// returns null.
					JSONObject tip = mTips.getJSONObject(position);
					String title = tip.getString("title");
					int favouriteCount = tip.getInt("favourite_count");
					String descriptionHTML = tip.getString("description_html");  
					int id = tip.getInt("id");
		
					// Unlike the rows, which show the first image, this loop keeps the last image
					// and the last video URL found; either stays null when the tip has none.
					JSONArray resources = tip.getJSONArray("resources");
					String imageURL = null, videoURL = null;
					for (int i = 0 ; i < resources.length(); i++) {
						JSONObject resource = resources.getJSONObject(i);
						String type = resource.getString("type");
						if (type.equals("image")) {
							imageURL = resource.getString("url");
						}
						if (type.equals("video")) {
							videoURL = resource.getString("url");
						}
					}
					
					// The tip's fields go as extras under these keys, and the row position goes as
					// "index".
					Intent intent = new Intent(getActivity(), TipsSingleActivity.class);
					intent.putExtra("index", (int) itemId);
					intent.putExtra("title", title);
					intent.putExtra("favourite_count", favouriteCount);
					intent.putExtra("description_html", descriptionHTML);
					intent.putExtra("image", imageURL);
					intent.putExtra("video", videoURL);
					intent.putExtra("id", id);
					getActivity().startActivity(intent); 
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		});
		
		Button buttonViewAll = (Button) view.findViewById(R.id.buttonViewAll);
		buttonViewAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// No back-stack entry is added, so TipsFragment replaces the whole content area
				// outright.
				Fragment fragment = new TipsFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();

				// Replace the contents of the container with the new fragment
				ft.replace(android.R.id.content, fragment);

				// Commit the transaction
				ft.commit();				
			}
		});
		
		TextView buttonSuggest = (TextView)  view.findViewById(R.id.buttonSuggest);
		buttonSuggest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to apps that handle email.
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL, new String[] {v.getResources().getString(R.string.SUPPORT_EMAIL)});
				email.putExtra(Intent.EXTRA_SUBJECT, "Suggest a tip");
				email.putExtra(Intent.EXTRA_TEXT, "Do you have words of wisdom to pass onto other young people? Why not suggest a piece of advice for our tips section?");
				// If no app matches, startActivity throws, and a toast says so instead.
				try {
				        startActivity(Intent.createChooser(email, "Send"));
				} catch (ActivityNotFoundException ex) {
				        Toast.makeText(v.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}				

			}
		});
		
		RadioButton buttonPopular = (RadioButton) view.findViewById(R.id.buttonPopular);
		buttonPopular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Page 0 makes the response replace mTips rather than extend it, so each filter
				// change starts its list afresh.
				tipsListAdapter.setTipsToDisplay(FILTER.POPULAR, 0);
			}
		});
		
		RadioButton buttonAll = (RadioButton) view.findViewById(R.id.buttonAll);
		buttonAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				tipsListAdapter.setTipsToDisplay(FILTER.ALL, 0);
			}
		});
		RadioButton buttonFavourites = (RadioButton) view.findViewById(R.id.buttonFavourites);
		buttonFavourites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				tipsListAdapter.setTipsToDisplay(FILTER.FAVOURITES, 0);
			}
		});		
		// ALL starts selected, matching the filter the adapter's constructor loads.
		buttonPopular.setSelected(false);
		buttonAll.setSelected(true);
		buttonFavourites.setSelected(false);
				
		return view;
	}
	
    /**
     * Copies the elements of each array, in argument order, into a new array and leaves the inputs
     * as they were; with no arguments it returns an empty array. For example, [a, b] and [c] give
     * [a, b, c].
     */
    private JSONArray concatArray(JSONArray... arrs)
            throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray arr : arrs) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }
        return result;
    }
	
	/**
	 * Feeds the list from mTips with one row per tip the server reports, loaded or not, and
	 * fetches the next page when a row past the loaded ones is drawn.
	 */
	private class TipsListAdapter extends BaseAdapter {

		private Context mContext;    
		private LayoutInflater mLayoutInflater; 
		/**
		 * Total tip count from the last response; it may exceed mTips.length() while later pages
		 * are unloaded.
		 */
		private int mNumTips = 0;
		/**
		 * Page number taken from the last response's next link, or 0 when there is none.
		 */
		private int mNextPage;
		/**
		 * Set by getView while a page request is out, so the many placeholder rows drawn meanwhile
		 * start only one request.
		 */
		private boolean mRetrievingMoreTips;
		/**
		 * Current filter; each response handler checks it and drops answers meant for other
		 * filters.
		 */
		private FILTER mTipsFilter;
		
		public TipsListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setTipsToDisplay(FILTER.ALL, 0);
		}
		
		
		/**
		 * Requests one page for the given filter and sets mTipsFilter first, so handlers from
		 * earlier filters are ignored. On success it rebuilds the list, count and next page before
		 * telling the ListView to redraw. The three branches differ only in the request call and
		 * sort order.
		 */
		public void setTipsToDisplay(FILTER type, final int page) {
			mTipsFilter = type;
			switch(type) {
				case POPULAR:
					Tips.getTips(mContext, page, Tips.SORT_ORDER.FAVOURITES_REVERSE, new JsonHttpResponseHandler() {
					    @Override
					    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					        super.onSuccess(statusCode, headers, response);
					        // A late answer for a filter no longer shown is dropped.
					        if (mTipsFilter != FILTER.POPULAR) return;
					        try {
					        	// Pages 0 and 1 replace the list; later pages are appended to what
					        	// is already loaded.
					        	if (page > 1) {
						    		JSONArray tips = response.getJSONArray("results");
						    		mTips = concatArray(mTips, tips);
					        	} else {
					        		mTips = response.getJSONArray("results");
					        	}
					    		mNumTips = response.getInt("count");
					    		// Integer division rounds toward zero, so a count of 0 gives 1 +
					    		// (-1)/20 = 1, and a count of 20 gives 1 + 19/20 = 1.
					    		mNumPages = 1 + (mNumTips-1)/20;
					    		mNextPage = 0;
					    		String nextPageURL = response.getString("next");
					    		// org.json's getString returns the text "null" for a JSON null, so
					    		// that text counts as no further page, as an empty string does.
					    		if (nextPageURL != null && !nextPageURL.equals("") && !nextPageURL.equals("null")) { 
						    		// The link's page parameter, for example "...&page=12" gives 12.
						    		mNextPage = Integer.parseInt(Uri.parse(nextPageURL).getQueryParameter("page"));
					    		}
					    		// Cleared here, after a parsed response, and on failure, which lets
					    		// getView request another page.
					    		mRetrievingMoreTips = false;
					    		TipsListAdapter.this.notifyDataSetChanged();
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
					    }
					    @Override
					    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					        super.onFailure(statusCode, headers, throwable, errorResponse);
					        throwable.printStackTrace();
					        // A later getView may ask for the page again.
					        mRetrievingMoreTips = false;
					    }					    
					});
					break;
				case ALL:
					Tips.getTips(mContext, page, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {
					    @Override
					    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					        super.onSuccess(statusCode, headers, response);
					        // Same handling as the popular branch, except the list is sorted by
					        // modification and answers are kept only while ALL is chosen.
					        if (mTipsFilter != FILTER.ALL) return;
					        try {
					        	if (page > 1) {
						    		JSONArray tips = response.getJSONArray("results");
						    		mTips = concatArray(mTips, tips);
					        	} else {
					        		mTips = response.getJSONArray("results");
					        	}
					    		mNumTips = response.getInt("count");
					    		mNumPages = 1 + (mNumTips-1)/20;
					    		mNextPage = 0;
					    		String nextPageURL = response.getString("next");
					    		if (nextPageURL != null && !nextPageURL.equals("") && !nextPageURL.equals("null")) {
						    		mNextPage = Integer.parseInt(Uri.parse(nextPageURL).getQueryParameter("page"));
					    		}
					    		mRetrievingMoreTips = false;
					    		TipsListAdapter.this.notifyDataSetChanged();
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
					    }
					    @Override
					    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					        super.onFailure(statusCode, headers, throwable, errorResponse);
					        throwable.printStackTrace();
					        // A later getView may ask for the page again.
					        mRetrievingMoreTips = false;
					    }					    
					});
					break;
				case FAVOURITES:
					// Fetched through the separate favourites call, sorted by modification, and
					// otherwise handled like the other branches.
					Tips.getFavouriteTips(mContext, page, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {
					    @Override
					    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					        super.onSuccess(statusCode, headers, response);
					        if (mTipsFilter != FILTER.FAVOURITES) return;
					        try {
					        	if (page > 1) {
						    		JSONArray tips = response.getJSONArray("results");
						    		mTips = concatArray(mTips, tips);
					        	} else {
					        		mTips = response.getJSONArray("results");
					        	}
					    		mNumTips = response.getInt("count");
					    		mNumPages = 1 + (mNumTips-1)/20;
					    		mNextPage = 0;
					    		String nextPageURL = response.getString("next");
					    		if (nextPageURL != null && !nextPageURL.equals("") && !nextPageURL.equals("null")) {
						    		mNextPage = Integer.parseInt(Uri.parse(nextPageURL).getQueryParameter("page"));
					    		}
					    		mRetrievingMoreTips = false;
					    		TipsListAdapter.this.notifyDataSetChanged();
					        } catch (Exception e) {
					        	e.printStackTrace();
					        }
					    }
					    @Override
					    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					        super.onFailure(statusCode, headers, throwable, errorResponse);
					        throwable.printStackTrace();
					        // A later getView may ask for the page again.
					        mRetrievingMoreTips = false;
					    }					    
					});
					break;
				}
		}

		@Override
		public int getCount() {
			// This is the server's count, not mTips.length(), so rows exist for tips not yet
			// loaded; those draw as placeholders.
			return  mNumTips;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; onItemClick forwards it as the "index" extra.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			String imageURL = null;
			// Reuses a recycled row when the ListView offers one.
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.tip_row, null);
				
			} else {
				view = convertView;
			}
				
			ImageView iv = (ImageView) view.findViewById(R.id.imageView);
			final TextView tv = (TextView) view.findViewById(R.id.textView);
			final TextView tf = (TextView) view.findViewById(R.id.textViewFavourites);
			final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar);
			// Resets recycled rows so values from a previous tip are not shown while this one
			// fills in.
			tv.setText("-");
			tf.setText("-");
			iv.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.INVISIBLE);
			
			// Rows inside the loaded range show their tip, while rows beyond it keep the "-"
			// placeholders and trigger the next page load.
			if (position < mTips.length()) {
				try {
					JSONObject tip = mTips.getJSONObject(position);
					String title = tip.getString("title");
					int favouriteCount = tip.getInt("favourite_count");
					tv.setText(title);
					tf.setText(Integer.toString(favouriteCount));
					JSONArray resources = tip.getJSONArray("resources");
					// Only the first image resource is shown, because the loop stops at it.
					for (int i = 0 ; i < resources.length(); i++) {
						JSONObject resource = resources.getJSONObject(i);
						String type = resource.getString("type");
						if (type.equals("image")) {
							imageURL = resource.getString("url");
							break;
						}
					}
					if (imageURL != null) {
						iv.setVisibility(View.VISIBLE);
						pb.setVisibility(View.VISIBLE);
						// The loader fetches the image into this row's ImageView asynchronously.
						ImageLoader.getInstance().displayImage(imageURL, iv, 
								new SimpleImageLoadingListener() {
				           		@Override
						   		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				           			// The spinner stays visible until the image has loaded or failed.
				           			pb.setVisibility(View.INVISIBLE);
				           		}
				           		@Override
				           		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				           			pb.setVisibility(View.INVISIBLE);
				           		}
				        	});
					} else {
						pb.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					// A malformed tip leaves the row showing its placeholders.
					e.printStackTrace();
				}
				
			} else {
				if (!mRetrievingMoreTips) {
					// Load more tips.
					mRetrievingMoreTips = true; // This will be reset upon downloading more tips.
					// Loads mNextPage under the current filter; when that page number is above 1,
					// the response is appended to mTips.
					TipsListAdapter.this.setTipsToDisplay(mTipsFilter, mNextPage);
				}
				
			}

			return view;
		}		
		
	}
}
