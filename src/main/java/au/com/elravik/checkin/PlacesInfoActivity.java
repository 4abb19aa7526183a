package au.com.elravik.checkin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The page of one support service listed by PlacesActivity, in the manner of
 * UsefulAppInfoActivity: its icon, a short description, its link, and Visit website opening it.
 */
public abstract class PlacesInfoActivity extends PageActivity {
    private final int mIconId;
    private final String mText;
    private final String mUrl;

    PlacesInfoActivity(int iconId, String text, String url) {
        super(R.layout.useful_app_info);
        mIconId = iconId;
        mText = text;
        mUrl = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ImageView) findViewById(R.id.imageView)).setImageResource(mIconId);
        ((TextView) findViewById(R.id.textView)).setText(mText);
        ((TextView) findViewById(R.id.textViewUrl)).setText(mUrl);
        findViewById(R.id.textViewVisitWebsite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            }
        });
    }
}
