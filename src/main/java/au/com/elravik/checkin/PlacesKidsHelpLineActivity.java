/*
 * Supplies PlacesInfoActivity with the icon, description and website of the page that opens from
 * PlacesActivity's row at index 1.
 */
package au.com.elravik.checkin;

/**
 * PlacesActivity row 1.
 */
public class PlacesKidsHelpLineActivity extends PlacesInfoActivity {
    public PlacesKidsHelpLineActivity() {
        super(R.drawable.icon_resources_kidshelpline,
                "Kids Help Line: free, private counselling for young people aged 5 to 25, by phone on 1800 55 1800, web chat or email, any time.",
                "https://support.example/places/kidshelpline");
    }
}
