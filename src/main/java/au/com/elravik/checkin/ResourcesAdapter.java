/*
 * Shows a caller-supplied string array as a list, one row per string. The row count and items come
 * straight from that array, while the look of each row is fixed by position. Positions 0 to 2 get
 * a white background and an icon, position 3 gets a grey background and no icon, and positions 4
 * to 6 are white with no icon.
 */
package au.com.elravik.checkin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This adapter provides the resources list of the app.
 */
public class ResourcesAdapter extends BaseAdapter {

    // Layout inflater.
    private LayoutInflater mLayoutInflater;

    // Context.
    private Context mContext;

    // Data.
    private String[] mData;

    public ResourcesAdapter(Context context, String[] data) {

        // Keep references.
        mContext = context;
        // The array is kept by reference; getCount, getItem and getView all read it on each call.
        mData = data;

        // Setup.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.resources_row, null);
        }

        // Text.
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        // The same string is returned by getItem for this position.
        textView.setText(mData[position]);

        // Image.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

        // Background colour.

        switch (position) {
            // Each case sets both the background and the icon's visibility because rows are
            // recycled: a view first drawn for position 3 (grey, icon gone) may be reused for
            // position 0 and must get its white background and visible icon back.
            case 0:
                convertView.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_resource_list_emergency);
                break;
            case 1:
                convertView.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_resource_list_places);
                break;
            case 2:
                convertView.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_resource_list_apps);
                break;
            case 3:
                // Position 3 is the only row given the grey background.
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.bg_grey));
                imageView.setVisibility(View.GONE);
                break;
            case 4:
                convertView.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.GONE);
                break;
            case 5:
                convertView.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.GONE);
                break;
            case 6:
                convertView.setBackgroundColor(Color.WHITE);
                imageView.setVisibility(View.GONE);
                // A row at position 7 or later matches no case, so its background and icon stay as
                // the row view already had them.
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A longer array adds rows beyond position 6, which the switch above does not style.
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        // This adapter returns the row's string, where the other adapters return null.
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a click handler can index the same array with it.
        return position;
    }
}
