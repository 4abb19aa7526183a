/*
 * Shows a screen of fixed HTML-styled text, a bold heading then a line break, and closes itself
 * when the user taps anywhere on the main frame.
 */
package au.com.elravik.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class GoodStuff extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_stuff);

        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(Html.fromHtml("<b>Good stuff!</b> <br />Now you're prepared to check-in and see how your friend is doing!"));

        // Tapping the frame ends this activity, so the screen that started it shows again.
        findViewById(R.id.mainFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
