package au.com.elravik.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * A screen that shows one layout under an up button, which closes it.
 */
public abstract class PageActivity extends Activity {
    private final int mLayoutId;

    PageActivity(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only Up, finishes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
