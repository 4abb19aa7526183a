package au.com.elravik.checkin;

/**
 * This class contains static methods and data required for the main plan that a user creates
 * throughout the check-in routine.
 */
public class Plan {

    // Array of plan's steps.
    public static PlanItem[] mPlanItems = new PlanItem[4];

    // Initialise steps.
    public static void init() {
        // Replaces all four steps with fresh objects: only step 0 enabled, none done, incomplete
        // titles, and null sub-titles.
        mPlanItems[0] = new PlanItem(0);
        mPlanItems[1] = new PlanItem(1);
        mPlanItems[2] = new PlanItem(2);
        mPlanItems[3] = new PlanItem(3);
    }

    // Return the plan as a string for sharing via email for example.
    public static String getShareString() {
        // Expects init() to have run, otherwise the null entries throw. A step with no sub-title
        // chosen yet prints as "null", by Java string concatenation.
        String result = "My check-in plan:\n"
                      + "1. " + mPlanItems[0].mTitle + " " + mPlanItems[0].mSubTitle + "\n"
                      + "2. " + mPlanItems[1].mTitle + " " + mPlanItems[1].mSubTitle + "\n"
                      + "3. " + mPlanItems[2].mTitle + " " + mPlanItems[2].mSubTitle + "\n"
                      + "4. " +  mPlanItems[3].mTitle + " " + mPlanItems[3].mSubTitle + "";
        return result;
    }

    /**
     * This class represents a single step of the plan.
     */
    public static class PlanItem {

        // Ctor.
        public PlanItem(int index) {
            // Set index.
            mIndex = index;

            // Represented by a pre-defined set of colours.
            mColourIndex = index;

            // By default only the first step is enabled.
            mEnabled = index == 0;

            // Defaults.
            setDone(false);
        }

        // Set state.
        public void setDone(boolean done) {
            // mIndex must be 0 to 3 to index both title arrays.
            mDone = done;

            if (done) {
                // Switch between the two sets of titles.
                mTitle = TITLES_DONE[mIndex];
            } else {
                // Going back to not done restores the prompt title but keeps mSubTitle.
                mTitle = TITLES[mIndex];
            }
        }

        // Titles when step is incomplete.
        public String[] TITLES = new String[] {
                "Where",
                "How",
                "What will I say",
                "What can I do",
        };

        // Titles when step is completed.
        public String[] TITLES_DONE = new String[] {
                "I'll check-in",
                "I'll begin with",
                "I'll say I've noticed",
                "To help, I can",
        };

        // Title.
        String mTitle;

        // Sub-title.
        String mSubTitle;

        // Is step completed?
        boolean mDone;

        // True if row should animate when shown.
        boolean mShouldAnimate;

        // Is step enabled?
        boolean mEnabled;

        // Index of step.
        int mIndex;

        // Colour index for step.
        int mColourIndex;
    }
}
