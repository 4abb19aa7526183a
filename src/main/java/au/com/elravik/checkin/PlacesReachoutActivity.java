/*
 * Hands PlacesInfoActivity the icon, description and website of the page that opens from
 * PlacesActivity's row at index 3.
 */
package au.com.elravik.checkin;

/**
 * PlacesActivity row 3.
 */
public class PlacesReachoutActivity extends PlacesInfoActivity {
    public PlacesReachoutActivity() {
        super(R.drawable.icon_resources_reachout,
                "Reachout: an online service with articles, stories and forums to help young people get through tough times.",
                "https://support.example/places/reachout");
    }
}
