/*
 * Lists four useful apps and services, each row showing a name and a small icon, and opens
 * UsefulAppInfoActivity for the tapped row. The row id equals its position and is passed as the
 * "index" extra. The row order here must therefore match the switch cases in
 * UsefulAppInfoActivity.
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

public class UsefulAppsActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Reuses the places layout, which only has to provide a ListView with the id listView.
        setContentView(R.layout.places);

        ListView listView = (ListView)this.findViewById(R.id.listView);
        listView.setAdapter(new UsefulAppsAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,long id)
            {
                Intent i = new Intent(UsefulAppsActivity.this, UsefulAppInfoActivity.class);
                // id is the value returned by getItemId, which is the position, so the cast to int
                // loses nothing for positions 0 to 3.
                i.putExtra("index", (int)id);
                startActivity(i);
            }
        });
        if(getActionBar()!=null){

            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        this.finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter with a fixed set of rows. Row content comes from the switch in getView, not from a
     * data list.
     */
    private class UsefulAppsAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public UsefulAppsAdapter(Context aContext) {
            mContext = aContext;
            mLayoutInflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getView. A larger count would show rows whose text
            // and image the switch never sets. Adding an entry means adding a case here and in
            // UsefulAppInfoActivity.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // There are no item objects; the click listener uses the row id instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row view is reused as it is, and only its text and image are overwritten
            // below.
            if (view == null) {
                // Inflating with a null parent means the row's root layout parameters from XML are
                // not resolved against the list.
                view = mLayoutInflater.inflate(R.layout.resources_row, null);
            }

            TextView name = (TextView)view.findViewById(R.id.text);
            ImageView image = (ImageView)view.findViewById(R.id.imageView);
            switch (position) {
                case 0:
                    name.setText("Smiling Mind");
                    image.setImageResource(R.drawable.icon_resources_smilingmind_small);
                    break;
                case 1:
                    name.setText("Bite Back");
                    image.setImageResource(R.drawable.icon_resources_biteback_small);
                    break;
                case 2:
                    name.setText("thedesk");
                    image.setImageResource(R.drawable.icon_resources_thedesk_small);
                    break;
                case 3:
                    name.setText("Tune In Not Out");
                    image.setImageResource(R.drawable.icon_resources_timeout_small);
                    break;
            }
            return view;
        }
    }
}
