/*
 * Shows a fixed list of five rows, each with a text and an icon picked by position in
 * PlacesAdapter, and opens a different activity for each row when it is tapped. The adapter
 * reports each row's id as its position, and the click listener switches on that id, so the order
 * of cases in both switches must stay matched: the row drawn at position 2 is the one that opens
 * the activity under case 2. Any options item, including the up button, closes the screen.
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

public class PlacesActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.places);

        // Setup the list view.
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new PlacesAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from PlacesAdapter.getItemId, which returns the position; the list
                // has no header, so tapping the third row gives id 2.
                int index = (int) id;

                // Ids outside 0 to 4 match no case, and the tap does nothing.
                switch (index) {
                    case 0:
                        Intent i1 = new Intent(PlacesActivity.this, PlacesLifelineActivity.class);
                        startActivity(i1);
                        break;
                    case 1:
                        Intent i2 = new Intent(PlacesActivity.this, PlacesKidsHelpLineActivity.class);
                        startActivity(i2);
                        break;
                    case 2:
                        Intent i3 = new Intent(PlacesActivity.this, PlacesHeadspaceActivity.class);
                        startActivity(i3);
                        break;
                    case 3:
                        Intent i4 = new Intent(PlacesActivity.this, PlacesReachoutActivity.class);
                        startActivity(i4);
                        break;
                    case 4:
                        Intent i5 = new Intent(PlacesActivity.this, PlacesYouthElraVikActivity.class);
                        startActivity(i5);
                        break;
                }
            }
        });

        // Show the up button.
        if (getActionBar() != null) {
            // The up arrow is handled by onOptionsItemSelected below, which finishes this
            // activity.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, ends the activity, which returns the user to whatever
        // screen started it.
        finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the five rows from hard-coded text and drawables; it holds no data array, and getItem
     * returns null.
     */
    private class PlacesAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;
        Context mContext;

        public PlacesAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is; every case below sets both the text and the
                // image, so no stale content from another position stays visible.
                convertView = mLayoutInflater.inflate(R.layout.resources_row, null);
            }

            // Text.
            TextView textView = (TextView) convertView.findViewById(R.id.text);

            // Image.
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

            // Cases 0 to 4 cover exactly the positions that getCount allows.
            switch (position) {
                case 0:
                    textView.setText("Lifeline");
                    imageView.setImageResource(R.drawable.icon_resources_lifeline);
                    break;
                case 1:
                    textView.setText("Kids Help Line");
                    imageView.setImageResource(R.drawable.icon_resources_kidshelpline);
                    break;
                case 2:
                    textView.setText("headspace & eheadspace");
                    imageView.setImageResource(R.drawable.icon_resources_headspace);
                    break;
                case 3:
                    textView.setText("Reachout");
                    imageView.setImageResource(R.drawable.icon_resources_reachout);
                    break;
                case 4:
                    textView.setText("Beyond Blue");
                    imageView.setImageResource(R.drawable.ic_bblogo);
                    break;
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // This count must match the number of cases in both this adapter's switch and the
            // click listener's switch.
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The click listener depends on the id being equal to the position.
            return position;
        }
    }
}
