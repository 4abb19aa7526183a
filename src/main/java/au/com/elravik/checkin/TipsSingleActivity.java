/*
 * Shows one tip: its title, its favourite count, a square pager holding a single media fragment
 * built from the intent's image URL and video id, and info, share and favourite controls. onCreate
 * copies the intent extras into fields that the click handlers and network callbacks read later.
 * Favourite state is held on the server and read through Tips.getFavouriteTips.
 * refreshIsFavourited pages through that list to choose the star icon. toggleFavourite pages
 * through the same list to decide whether to unset or set the favourite, then adjusts the shown
 * count and calls refreshIsFavourited(0) again.
 */
package au.com.elravik.checkin;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsSingleActivity extends Activity {

    private int mIndex;
    private String mTitle;
    /**
     * Local copy of the favourite count. It starts from the intent extra and is then changed by
     * one after each successful set or unset; it is never re-read from the server.
     */
    private int mFavouriteCount;
    /**
     * Same view as mFavouriteButtonText, since both are looked up by R.id.textViewFavourites, so
     * the count label also works as a favourite tap target.
     */
    private TextView mFavouriteCountView;
    private List<Fragment> mTipsPagerFragments;
    private ImageButton mFavouriteButton;
    private TextView mFavouriteButtonText;
    private String mDescriptionHTML;
    private String mImageURL;
    private String mVideoId;
    /**
     * Server id of the tip, compared against each "id" in the favourites results. It is 0 when the
     * extra is absent.
     */
    private int mTipId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is read once here. The string extras are null when missing, and the int
        // extras fall back to 0.
        mIndex = getIntent().getIntExtra("index", 0);
        mTitle = getIntent().getStringExtra("title");
        mFavouriteCount = getIntent().getIntExtra("favourite_count", 0);
        mDescriptionHTML = getIntent().getStringExtra("description_html");
        mImageURL = getIntent().getStringExtra("image");
        mVideoId = getIntent().getStringExtra("video");
        mTipId = getIntent().getIntExtra("id", 0);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.tips);

        RelativeLayout bottomBar = (RelativeLayout)this.findViewById(R.id.bottomBarLayout);
        // INVISIBLE hides the bar but keeps its space in the layout.
        bottomBar.setVisibility(View.INVISIBLE);

        // The side arrow buttons use GONE, so unlike the bottom bar they take no space.
        ImageButton leftButton = (ImageButton) this.findViewById(R.id.leftImageButton);
        leftButton.setVisibility(View.GONE);
        ImageButton rightButton = (ImageButton) this.findViewById(R.id.rightImageButton);
        rightButton.setVisibility(View.GONE);

        TextView title = (TextView) this.findViewById(R.id.textView);
        title.setText(mTitle);

        // The count is converted to a String before display, because TextView.setText(int) would
        // treat the number as a string resource id.
        mFavouriteCountView = (TextView) this.findViewById(R.id.textViewFavourites);
        // setting favourite count
        mFavouriteCountView.setText(Integer.toString(mFavouriteCount));

        // for the info button
        ImageView infoButton = (ImageView)this.findViewById(R.id.imageViewTipInfo);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // InfoActivity receives the raw description HTML under the "htmlString" key.
                Intent i = new Intent(TipsSingleActivity.this, InfoActivity.class);
                i.putExtra("htmlString", mDescriptionHTML);
                startActivity(i);
            }
        });
        // for the share button
        ImageButton shareButton = (ImageButton)this.findViewById(R.id.imageButtonShare);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text embeds the tip title and the app URL string resource.
                // createChooser makes the user pick the target app each time.
                String shareUrl = getString(R.string.app_url);
                String shareBody = "Here's a tip from Beyond Blue: "+mTitle+". View this and more in the Check-in app ("+shareUrl+")";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here's a tip from Beyond Blue");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                TipsSingleActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });
        // for the Favourite button
        TextView favouriteButtonText = (TextView) findViewById(R.id.textViewFavourites);
        // Tapping the count label does the same as the star button: both start the favourites
        // search at page 0.
        favouriteButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsSingleActivity.this.toggleFavourite(0);
            }
        });
        // Kept so that toggleFavourite and its callbacks can disable and re-enable this label.
        mFavouriteButtonText = favouriteButtonText;

        ImageButton favouriteButton = (ImageButton) findViewById(R.id.imageButtonFavourite);

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsSingleActivity.this.toggleFavourite(0);
            }
        });
        mFavouriteButton = favouriteButton;
        mTipsPagerFragments = new ArrayList<Fragment>();
        // Only one fragment is created, at position 0, and it carries the tip's image URL and
        // video id.
        mTipsPagerFragments.add(new TipsPagerFragment(0, mImageURL, mVideoId));
        // getFragmentManager returns the framework manager, which matches the legacy androidx
        // FragmentPagerAdapter that works with android.app.Fragment.
        TipsPagerAdapter adapter = new TipsPagerAdapter(getFragmentManager(), mTipsPagerFragments);
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // getSize fills the point with the display size in pixels. For example, a 1080 by 1920
        // display gives a width of 1080, so the pager becomes 1080 by 1080.
        display.getSize(size);
        int width = size.x;

        // square pager sized to the screen width
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        // Setting the params back makes the view request a new layout at the square size.
        viewPager.setLayoutParams(layoutParams);
        viewPager.setAdapter(adapter);
        // Starts the asynchronous star check at the first favourites page. The star keeps its
        // layout image until a response arrives.
        refreshIsFavourited(0);
        // Show the Up button in the action bar.
        if(getActionBar()!=null){

            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected menu item, including the Up arrow, finishes this activity.
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves fragments from the given list by position, and getCount is that list's size (one
     * here). If the list changes after setAdapter, the adapter must be notified.
     */
    private class TipsPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public TipsPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);

            mFragments = fragments;
        }
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * Looks for mTipId on page `page` of the favourites list and follows "next" links page by
     * page. If the id is found, the tip is unfavourited; if the last page passes with no match, it
     * is favourited. Example: page 0 lacks the id and its next link has page=2, so
     * toggleFavourite(2) runs; page 2 also lacks it and has no next link, so setFavourite(true) is
     * sent.
     */
    private void toggleFavourite(int page) {
        // Both favourite controls are made unclickable while the requests run, so a second tap
        // cannot start another toggle. The setFavourite handlers and a failed favourites request
        // turn them back on.
        mFavouriteButtonText.setClickable(false);
        mFavouriteButton.setClickable(false);

        try {
            Tips.getFavouriteTips(this, page, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {
                @Override

                //JSON is successful
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONArray results = response.getJSONArray("results");
                        boolean isFavourited = false;
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            int id = result.getInt("id");
                            if (id == mTipId) {
                                isFavourited = true;
                                break;
                            }
                        }
                        if (isFavourited) {
                            // unset
                            Tips.setFavourite(TipsSingleActivity.this, false, mTipId, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    // Clamped so the count never shows below zero. For example, a
                                    // count of 0 stays 0 after an unset.
                                    mFavouriteCount--;
                                    if (mFavouriteCount < 0) mFavouriteCount = 0;
                                    mFavouriteCountView.setText(Integer.toString(mFavouriteCount));
                                    // Queries again from page 0, so the star icon follows the
                                    // server state instead of being flipped locally.
                                    refreshIsFavourited(0);
                                    mFavouriteButtonText.setClickable(true);
                                    mFavouriteButton.setClickable(true);
                                }

                                // On failure only the controls are re-enabled; the count and icon
                                // stay as they were.
                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    mFavouriteButtonText.setClickable(true);
                                    mFavouriteButton.setClickable(true);
                                }
                            });
                        } else {
                            // the next page number is taken from the "next" link's page parameter
                            String next = response.getString("next");
                            int nextPageIndex = 0;
                            if (next != null && !next.equals("") && !next.equals("null")) {
                                // Example: a link ending in "page=12" gives 12. A null, empty or
                                // "null" link leaves 0.
                                nextPageIndex = Integer.parseInt(Uri.parse(next).getQueryParameter("page"));
                            }
                            // Only values above 1 continue the search. 0 (no next link) or 1 ends
                            // it and falls through to setting the favourite. The recursive call
                            // disables the controls again, and they stay off until that page's
                            // handling finishes.
                            if (nextPageIndex > 1) {
                                toggleFavourite(nextPageIndex);
                            } else {
                                // set
                                Tips.setFavourite(TipsSingleActivity.this, true, mTipId, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        // The count is incremented with no upper bound and without
                                        // re-reading the server value.
                                        mFavouriteCount++;
                                        mFavouriteCountView.setText(Integer.toString(mFavouriteCount));
                                        refreshIsFavourited(0);
                                        mFavouriteButtonText.setClickable(true);
                                        mFavouriteButton.setClickable(true);
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        mFavouriteButtonText.setClickable(true);
                                        mFavouriteButton.setClickable(true);
                                    }
                                });
                            }
                        }
                    } catch (Exception aE) {
                        // Parse errors land here and are only printed. Examples are a missing
                        // "results" key, or a "page" parameter that is absent or not a number,
                        // which makes parseInt throw.
                        aE.printStackTrace();
                    }
                }

                @Override
                //JSON Failed
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("onFailure", "Error");
                    // Re-enabling here lets the user try again after a failed favourites request.
                    mFavouriteButtonText.setClickable(true);
                    mFavouriteButton.setClickable(true);
                }

            });
        } catch (Exception aE) {
            // Only exceptions thrown while starting the request are caught here. Errors inside the
            // callbacks go to their own catch blocks.
            aE.printStackTrace();
        }
    }

    /**
     * Uses the same paging walk as toggleFavourite but only reads. It sets the active star as soon
     * as the id appears on a page; otherwise it follows the next link.
     */
    private void refreshIsFavourited(int page) {
        //Checks the favourite tips for this tip's ID and updates the star icon
        Tips.getFavouriteTips(this, page, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {
            @Override
            //Successful JSON
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONArray results = response.getJSONArray("results");
                    boolean isFavourited = false;
                    for (int i=0; i<results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        int id = result.getInt("id");
                        if (id == mTipId) {
                            // set
                            isFavourited = true;
                            break;
                        }
                    }
                    // Looked up again by id. After onCreate, this is the same view that
                    // mFavouriteButton refers to.
                    ImageButton favouriteButton = (ImageButton) findViewById(R.id.imageButtonFavourite);
                    if (isFavourited) {
                        //setting favourite icon of tip
                        favouriteButton.setImageResource(R.drawable.icon_star_tip_active);
                    } else {
                        String next = response.getString("next");
                        int nextPageIndex = 0;
                        if (next != null && !next.equals("") && !next.equals("null")) {
                            nextPageIndex = Integer.parseInt(Uri.parse(next).getQueryParameter("page"));
                        }
                        // The plain star is set for this page even when a later page is requested.
                        // If a later page contains the id, its response switches the icon to the
                        // active star.
                        if (nextPageIndex > 1) {
                            refreshIsFavourited(nextPageIndex);
                        }
                        //setting unfavourite icon of tip
                        favouriteButton.setImageResource(R.drawable.icon_star_tip);
                    }
                } catch (Exception aE) {
                    aE.printStackTrace();
                }
            }

            @Override
            //Failed JSON
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request is only logged, and the icon keeps its current image.
                Log.i("onFailure", "Error");
            }
        });
    }
}
