/*
 * Passes PlacesInfoActivity the icon, description and website for the page behind PlacesActivity's
 * first row, at index 0.
 */
package au.com.elravik.checkin;

/**
 * PlacesActivity row 0.
 */
public class PlacesLifelineActivity extends PlacesInfoActivity {
    public PlacesLifelineActivity() {
        super(R.drawable.icon_resources_lifeline,
                "Lifeline: a 24-hour crisis support line on 13 11 14, with online chat in the evenings. Anyone can call, about anything that worries them.",
                "https://support.example/places/lifeline");
    }
}
