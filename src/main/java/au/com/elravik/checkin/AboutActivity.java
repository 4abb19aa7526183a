package au.com.elravik.checkin;

/**
 * What the app is, who it is for and how to reach us, the address and link tappable.
 */
public class AboutActivity extends PageActivity {
    public AboutActivity() {
        super(R.layout.about);
    }
}
