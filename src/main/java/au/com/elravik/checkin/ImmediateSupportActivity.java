package au.com.elravik.checkin;

/**
 * Who to contact right now: emergency services and crisis lines, the numbers and links tappable.
 */
public class ImmediateSupportActivity extends PageActivity {
    public ImmediateSupportActivity() {
        super(R.layout.immediate_support);
    }
}
