/*
 * Shows tips from the server as a square swipeable pager, one image or video page per tip, with
 * the title, favourite count, favourite star, info, share, previous and next arrows, "view all"
 * and "suggest" controls around it. onCreateView greys the controls out, starts registration and a
 * fetch of the first page of tips, and on success builds one TipsPagerFragment per result and
 * opens on a random tip. The page listener refreshes the title, count, info target and star every
 * time the pager scrolls. mTips, mCurrentTip and mNumTips are shared by that listener, the arrow
 * and share buttons and the favourite handlers. toggleFavourite chains three requests: read the
 * favourites, add or remove the current tip, then re-read the tips to update the count.
 */
package au.com.elravik.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsFragment extends Fragment {
    // Member variables
    private int mNumTips;
    /**
     * Index into mTips and the pager position. It is set by the random first pick, onPageScrolled
     * and the arrow buttons, and read by async callbacks after they return.
     */
    private int mCurrentTip;
    /**
     * The "results" array of the first page of tips. It stays null until the first fetch succeeds,
     * which the share button checks, and is replaced whole after each favourite toggle.
     */
    private JSONArray mTips;
    private View mView;
    /**
     * One fragment per tip, in the same order as mTips, so pager page i shows tip i.
     */
    private List<Fragment> mTipsPagerFragments;
    /**
     * Set at the end of onCreateView; toggleFavourite and the page listener switch its
     * clickability.
     */
    private TextView mFavouriteButtonText;
    private ImageButton mFavouriteButton;
    private ViewPager mPager;

    public TipsFragment() {
        mNumTips = 0;
        mCurrentTip = 0;
        mTips = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Perform analytics logging for this page
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Random Tips", null);

        // mView must be assigned before enableTips below, which looks up every control through it.
        final View view = inflater.inflate(R.layout.tips, null);
        mView = view;

        // Get a reference to this fragment manager used in getTips
        final FragmentManager fm = getFragmentManager();
        mTipsPagerFragments = new ArrayList<Fragment>();

        // Initially disable the tips page until we get a successful return from the server
        enableTips(false, false);

        // Register the device if needed, then get the list of the tips
        final Context thisContext = getActivity();
        // Both calls are asynchronous and not ordered against each other; the tips request does
        // not need the user id.
        Tips.registerUser(thisContext);
        // Page 0 sends no page parameter, so the server's first page is used.
        Tips.getTips(getActivity(), 0, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Re-enable the tips page once successful connection has occurred
                enableTips(true, false);

                try {
                    JSONArray results = response.getJSONArray("results");
                    mTips = results;
                    mNumTips = mTips.length();

                    // Select a random tip to display first
                    Random random = new Random();
                    // Picks an index in [0, mNumTips); for example, 10 tips give 0 to 9. With an
                    // empty results array nextInt throws, the catch below takes it, and no pager
                    // is set up.
                    mCurrentTip = random.nextInt(mNumTips);

                    // Add each of the fragments to the correct page on the pager
                    for (int i = 0; i < mNumTips; i++) {
                        String imageUrl = null;
                        String videoUrl = null;
                        // A tip without "resources" throws here and abandons the whole setup. If
                        // several resources share a type, the last url of that type wins.
                        JSONArray resources = results.getJSONObject(i).getJSONArray("resources");
                        for (int j = 0; j < resources.length(); j++) {
                            JSONObject resource = resources.getJSONObject(j);
                            String type = resource.getString("type");
                            if (type.equals("image")) {
                                imageUrl = resource.getString("url");
                            }
                            if (type.equals("video")) {
                                videoUrl = resource.getString("url");
                            }
                        }
                        // The image or video url stays null when the tip has no resource of that
                        // type.
                        TipsPagerFragment fragment = new TipsPagerFragment(i, imageUrl, videoUrl);
                        mTipsPagerFragments.add(fragment);
                    }
                    TipsPagerAdapter adapter = new TipsPagerAdapter(fm, mTipsPagerFragments);
                    final ViewPager pager = (ViewPager)view.findViewById(R.id.viewPager);
                    mPager = pager;

                    //  Make the pager square, as wide as the screen
                    WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    ViewGroup.LayoutParams params = pager.getLayoutParams();
                    params.width = size.x;
                    params.height = size.x;
                    pager.setLayoutParams(params);

                    pager.setAdapter(adapter);
                    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int pos) {
                        }

                        @Override
                        public void onPageScrolled(int pos, float arg1, int arg2) {
                            // onPageScrolled fires repeatedly during a swipe and once more when it
                            // settles, with pos as the leftmost visible page. mCurrentTip follows
                            // pos, and the whole block below runs again on each call.
                            mCurrentTip = pos;
                            // Update all of the text, favourites values and event handlers to reflect correct item
                            try {
                                JSONObject json = mTips.getJSONObject(mCurrentTip);
                                String title = json.getString("title");
                                int favouriteCount = json.getInt("favourite_count");
                                TextView textView = (TextView) view.findViewById(R.id.textView);
                                textView.setText(title);

                                final String html = json.getString("description_html");
                                ImageView infoButton = (ImageView)view.findViewById(R.id.imageViewTipInfo);
                                // The listener is replaced on each scroll, so the info screen
                                // always gets the description_html of the tip now shown.
                                infoButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent infoIntent = new Intent(getActivity(), InfoActivity.class);
                                        infoIntent.putExtra("htmlString", html);
                                        startActivity(infoIntent);
                                    }
                                });

                                TextView favouritesText = (TextView) view.findViewById(R.id.textViewFavourites);
                                favouritesText.setText(Integer.toString(favouriteCount));
                                // Sends a favourites request on every call, to set the star for
                                // the tip now shown.
                                refreshIsFavourited();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Update the pointer visibility
                            ImageButton leftButton = (ImageButton)view.findViewById(R.id.leftImageButton);
                            ImageButton rightButton = (ImageButton)view.findViewById(R.id.rightImageButton);
                            leftButton.setVisibility(View.VISIBLE);
                            rightButton.setVisibility(View.VISIBLE);

                            // Because this is an else-if, a single tip (mNumTips 1) only matches
                            // the first branch: the left arrow hides and the right one stays
                            // visible.
                            if (mCurrentTip == 0) { // At start of items, hide left button
                                leftButton.setVisibility(View.INVISIBLE);
                            } else if (mCurrentTip == mNumTips - 1) { // At end of items, hide right button
                                rightButton.setVisibility(View.INVISIBLE);
                            }

                            // After page has been reloaded renable the favorite button functionality.
                            mFavouriteButtonText.setClickable(true);
                            // This also makes favourites clickable again after a toggle that
                            // ended without an answer.
                            mFavouriteButton.setClickable(true);

                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });

                    // Set current item to paginator value that you are on
                    pager.setCurrentItem(mCurrentTip);

                    // Button for previous tip
                    ImageButton leftButton = (ImageButton)view.findViewById(R.id.leftImageButton);
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Wraps to the end: with 5 tips, pressing left at index 0 gives -1,
                            // which becomes 4, and the pager scrolls smoothly to the last tip.
                            mCurrentTip = mCurrentTip - 1;
                            if (mCurrentTip < 0) {
                                mCurrentTip = mNumTips - 1;
                            }
                            pager.setCurrentItem(mCurrentTip, true);
                        }
                    });

                    // Button for next tip
                    ImageButton rightButton = (ImageButton)view.findViewById(R.id.rightImageButton);
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Wraps to the start: with 5 tips, pressing right at index 4 gives 5,
                            // which becomes 0.
                            mCurrentTip = mCurrentTip + 1;
                            if (mCurrentTip >= mNumTips) {
                                mCurrentTip = 0;
                            }
                            pager.setCurrentItem(mCurrentTip, true);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Greys the controls out again and shows the network error dialog.
                enableTips(false, true);
            }
        });

        // Set up onclick handler for the 'View all tips' button
        Button viewAllButton = (Button)view.findViewById(R.id.buttonViewAll);
        viewAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The list replaces whatever fills the activity's android.R.id.content container.
                // No back stack entry is added.
                TipsListFragment t = new TipsListFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(android.R.id.content, t);
                fragmentTransaction.commit();
            }
        });

        // Set up onclick handler for the 'Suggest a Tip' button
        TextView suggestButton = (TextView)view.findViewById(R.id.buttonSuggest);
        suggestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to email apps; when none exists, the
                // exception below shows a toast instead.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{view.getResources().getString(R.string.SUPPORT_EMAIL)});
                email.putExtra(Intent.EXTRA_SUBJECT, "Suggest a tip");
                email.putExtra(Intent.EXTRA_TEXT, "Do you have words of wisdom to pass onto other young people? Why not suggest a piece of advice for our tips section?");
                try {
                    startActivity(Intent.createChooser(email, "Send"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(view.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Set up onclick handler for the 'Share' button
        ImageButton shareButton = (ImageButton)view.findViewById(R.id.imageButtonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does nothing until the first tips fetch has succeeded.
                if (mTips != null) {
                    String shareTitle;
                    try {
                        JSONObject json = mTips.getJSONObject(mCurrentTip);
                        shareTitle = json.getString("title");
                    } catch(Exception err) {
                        err.printStackTrace();
                        // If the title can't be read, the tip is still shared, with an empty
                        // title.
                        shareTitle = "";
                    }
                    String message = "Here's a tip from Beyond Blue: " + shareTitle + ". View this and more in the Check-in app (" + getString(R.string.app_url) + ")";
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here's a tip from Beyond Blue");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    String shareChooserTitle = "Share using";
                    startActivity(Intent.createChooser(sendIntent, shareChooserTitle));
                }
            }
        });


        // Set up onclick handler for the numFavourites textbox
        TextView favouriteButtonText = (TextView)view.findViewById(R.id.textViewFavourites);
        favouriteButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count text and the star button both run the same toggle.
                toggleFavourite();

            }
        });
        mFavouriteButtonText = favouriteButtonText;

        // Set up onclick handler for the 'Favourite' button
        ImageButton favouriteButton = (ImageButton)view.findViewById(R.id.imageButtonFavourite);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavourite();
            }
        });
        mFavouriteButton = favouriteButton;

        return view;
    }

    /*
     * If the current tip is not in the users list then add it to their favourites, if it is in their list, remove it.
     */
    private void toggleFavourite() {
        // The activity is captured now because the nested callbacks below use it as their Context
        // after this method has returned.
        final Activity thisActivity = getActivity();

        // Unresponsive favourited button during loading of tips.
        mFavouriteButtonText.setClickable(false);
        // Both controls stay unclickable until setFavourite answers, a request fails or the page
        // scrolls again.
        mFavouriteButton.setClickable(false);

        // Get the list of favourites

        try {
            // getInt throws if mTips is still null or the tip has no id. The catch at the end then
            // leaves both controls unclickable until the next page scroll makes them clickable
            // again.
            final int currentTipId = mTips.getJSONObject(mCurrentTip).getInt("id");

            // Only the first page of favourites, with no page parameter, is searched for the
            // current tip.
            Tips.getFavouriteTips(getActivity(), 0, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONArray favouriteTips = response.getJSONArray("results");
                        boolean isFavourited = false;

                        //  Check if the currentTip Id is in the favourites.
                        for (int i = 0; i < favouriteTips.length(); i++) {
                            int tipId = favouriteTips.getJSONObject(i).getInt("id");
                            if (tipId == currentTipId) {
                                isFavourited = true;
                                break;
                            }
                        }
                        // Change favourited state
                        Tips.setFavourite(thisActivity, !isFavourited, currentTipId, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                // Retreive the favourite_count from the tip, as this may have changed since the page load. And update the view.
                                Tips.getTips(thisActivity, 0, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        try {
                                            mTips = response.getJSONArray("results");
                                            int favouriteCount = mTips.getJSONObject(mCurrentTip).getInt("favourite_count");
                                            TextView favouritesText = (TextView) mView.findViewById(R.id.textViewFavourites);
                                            favouritesText.setText(Integer.toString(favouriteCount));


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        // Runs only when the count update succeeded, and sends one
                                        // more favourites request to set the star.
                                        refreshIsFavourited();
                                    }
                                });
                                // Controls become clickable as soon as the tips request is sent,
                                // not when it answers.
                                mFavouriteButtonText.setClickable(true);
                                mFavouriteButton.setClickable(true);
                            }

                            // On failure the controls are made clickable again, so the user can
                            // retry.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                mFavouriteButtonText.setClickable(true);
                                mFavouriteButton.setClickable(true);
                            }
                        });

                    } catch (Exception err) {
                        // A parse error here does not make the controls clickable again; they wait
                        // for the next page scroll.
                        err.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("onFailure", "Error");
                    mFavouriteButtonText.setClickable(true);
                    mFavouriteButton.setClickable(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
 * Look in the user's list of favourites to see if currently displayed tip is an item there. If it is, set the
 * favouriteButton to show the special state
 */
    private void refreshIsFavourited() {
        // Keeps the index the request was made for. The tip id is read at that index, and the star
        // is changed only if the pager is still on that tip, so a late answer for a tip the user
        // has left is ignored.
        final int originalCurrentTip = mCurrentTip;
        Tips.getFavouriteTips(getActivity(), 0, Tips.SORT_ORDER.MODIFIED, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // mTips may have been replaced by a favourite toggle in the meantime; the
                    // lookup uses the same position in whichever array is current.
                    int currentTipId = mTips.getJSONObject(originalCurrentTip).getInt("id");
                    JSONArray favouriteTips = response.getJSONArray("results");
                    boolean isFavourited = false;
                    for (int i = 0; i < favouriteTips.length(); i++) {
                        int tipId = favouriteTips.getJSONObject(i).getInt("id");
                        if (tipId == currentTipId) {
                            isFavourited = true;
                            break;
                        }
                    }
                    if (originalCurrentTip == mCurrentTip) {
                        ImageButton favouriteButton = (ImageButton) mView.findViewById(R.id.imageButtonFavourite);
                        if (isFavourited) {
                            favouriteButton.setImageResource(R.drawable.icon_star_tip_active);
                        } else {
                            favouriteButton.setImageResource(R.drawable.icon_star_tip);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("onFailure", "Error");
            }
        });
    }

    /**
     * Called with (false, false) while loading, (true, false) after a successful fetch, and
     * (false, true) after a failed one. Disabled controls get alpha 0.25 and stop responding;
     * enabled ones get full alpha.
     */
    private void enableTips(boolean isEnabled, boolean shouldShowError) {

        // Find views that can be disabled and store locally
        View favouriteText = mView.findViewById(R.id.textViewFavourites);
        View favouriteButton = mView.findViewById(R.id.imageButtonFavourite);
        View infoButton = mView.findViewById(R.id.imageViewTipInfo);
        View shareButton = mView.findViewById(R.id.imageButtonShare);
        View leftButton = mView.findViewById(R.id.leftImageButton);
        View rightButton = mView.findViewById(R.id.rightImageButton);
        View viewAllButton = mView.findViewById(R.id.buttonViewAll);
        View suggestButton = mView.findViewById(R.id.buttonSuggest);

        // Grey the element out if disabled, or full brightness if enabled
        float alphaValue = isEnabled ? 1.0f : 0.25f;
        favouriteText.setAlpha(alphaValue);
        favouriteButton.setAlpha(alphaValue);
        infoButton.setAlpha(alphaValue);
        shareButton.setAlpha(alphaValue);
        leftButton.setAlpha(alphaValue);
        rightButton.setAlpha(alphaValue);
        viewAllButton.setAlpha(alphaValue);
        suggestButton.setAlpha(alphaValue);

        // Set the enabled property of each element
        favouriteText.setEnabled(isEnabled);
        favouriteButton.setEnabled(isEnabled);
        infoButton.setEnabled(isEnabled);
        shareButton.setEnabled(isEnabled);
        leftButton.setEnabled(isEnabled);
        rightButton.setEnabled(isEnabled);
        viewAllButton.setEnabled(isEnabled);
        suggestButton.setEnabled(isEnabled);

        // If disabled then show error message
        if (isEnabled == false && shouldShowError == true) {
            // The dialog appears only when the controls are disabled and an error was asked for,
            // that is, after a failed tips fetch.
            AlertDialog.Builder alert = new AlertDialog.Builder(mView.getContext());
            alert.setTitle(getString(R.string.network_error_title));
            alert.setMessage(getString(R.string.network_error_body));
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }

    /**
     * Serves the fragments already built in onCreateView from the shared list, so getItem returns
     * the same instances whenever the pager asks for a page again.
     */
    private class TipsPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments;

        public TipsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }
        @Override
        public Fragment getItem(int pos) {
            // pos runs from 0 to getCount() - 1, matching the index of the tip in mTips.
            return mFragments.get(pos);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

    }
}
