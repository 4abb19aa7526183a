/*
 * Shows the details of one useful app or service chosen by the "index" extra: an icon, a
 * description text and a URL, all taken from resources. It also records a screen name with
 * Firebase Analytics. Tapping the visit text opens the shown URL through an ACTION_VIEW intent.
 */
package au.com.elravik.checkin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class UsefulAppInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.useful_app_info);
        ImageView resourcesImage = (ImageView) findViewById(R.id.imageView);
        TextView headerText = (TextView) findViewById(R.id.textView);
        TextView urlText = (TextView) findViewById(R.id.textViewUrl);
        TextView visitText = (TextView) findViewById(R.id.textViewVisitWebsite);
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the key is missing, so a launch with no index shows the first
        // entry. Indices follow the row positions of the list in UsefulAppsActivity, 0 to 3 in the
        // same order.
        int id = bundle.getInt("index");
        // An index outside 0 to 3 matches no case. The image and texts then stay as the layout
        // defines them, and no screen name is recorded.
        switch (id) {
            case 0:
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"Useful apps and services > Smiling Mind",null);
                resourcesImage.setImageResource(R.drawable.icon_resources_smilingmind);
                headerText.setText(R.string.useful_apps_smilingmind_text);
                urlText.setText(R.string.useful_apps_smilingmind_url);
                break;
            case 1:
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"Useful apps and services > Bite Back",null);
                resourcesImage.setImageResource(R.drawable.icon_resources_biteback);
                headerText.setText(R.string.useful_apps_biteback_text);
                urlText.setText(R.string.useful_apps_biteback_url);
                break;
            case 2:
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"Useful apps and services > thedesk",null);
                resourcesImage.setImageResource(R.drawable.icon_resources_thedesk);
                headerText.setText(R.string.useful_apps_thedesk_text);
                urlText.setText(R.string.useful_apps_thedesk_url);

                break;
            case 3:
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"Useful apps and services > Tune In Not Out",null);
                resourcesImage.setImageResource(R.drawable.icon_resources_tunein);
                headerText.setText(R.string.useful_apps_tunein_text);
                urlText.setText(R.string.useful_apps_tunein_url);

                break;
        }
        // The URL is read back from the text view after the switch, so the opened link always
        // matches the string on screen. It is final so the click listener can capture it.
        final String url = urlText.getText().toString();
        visitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        if(getActionBar()!=null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including Up, closes this screen.
        this.finish();
        return super.onOptionsItemSelected(item);
    }
}
