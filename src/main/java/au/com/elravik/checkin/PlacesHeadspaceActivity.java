/*
 * Gives PlacesInfoActivity the icon, description and website for the page that opens from
 * PlacesActivity's row at index 2.
 */
package au.com.elravik.checkin;

/**
 * PlacesActivity row 2.
 */
public class PlacesHeadspaceActivity extends PlacesInfoActivity {
    public PlacesHeadspaceActivity() {
        super(R.drawable.icon_resources_headspace,
                "headspace & eheadspace: health services for young people aged 12 to 25, at a centre near you or online and by phone through eheadspace.",
                "https://support.example/places/headspace");
    }
}
