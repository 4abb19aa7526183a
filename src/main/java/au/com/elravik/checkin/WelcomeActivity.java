package au.com.elravik.checkin;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/**
 * Welcome screen shown on the first launch; as in GoodStuff, tapping anywhere finishes it.
 */
public class WelcomeActivity extends GoodStuff {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(Html.fromHtml("<b>Welcome to Check-in!</b><br />Plan a check-in with a friend you're worried about, review how it went, read tips from other young people and find places to get support.<br /><br />Tap to start."));
    }
}
