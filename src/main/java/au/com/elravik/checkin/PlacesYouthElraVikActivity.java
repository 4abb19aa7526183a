/*
 * Gives PlacesInfoActivity the icon, description and website for the page behind PlacesActivity's
 * last row, at index 4.
 */
package au.com.elravik.checkin;

/**
 * PlacesActivity row 4.
 */
public class PlacesYouthElraVikActivity extends PlacesInfoActivity {
    public PlacesYouthElraVikActivity() {
        super(R.drawable.ic_bblogo,
                "Beyond Blue: information and support about anxiety and depression for young people, with a support service on 1300 22 4636.",
                "https://support.example/places/beyondblue");
    }
}
