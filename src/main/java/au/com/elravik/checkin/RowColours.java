/*
 * Maps a list row position to a text colour and a background image, cycling through five entries
 * in matching order, so row 0 and row 5 are both orange.
 */
package au.com.elravik.checkin;

public class RowColours {

  private static int[] COLOURS = new int[] {
    R.color.row_orange, R.color.row_blue, R.color.row_purple,
    R.color.row_pink, R.color.row_green};
  
  private static int[] IMAGES = new int[] {
    R.drawable.list_bg_orange, R.drawable.list_bg_blue, R.drawable.list_bg_purple,
    R.drawable.list_bg_pink, R.drawable.list_bg_green};
  
  private static int[] IMAGES_END = new int[] {
    R.drawable.list_bg_orange_end, R.drawable.list_bg_blue_end, R.drawable.list_bg_purple_end,
    R.drawable.list_bg_pink_end, R.drawable.list_bg_green_end};
  
  public static int getColourIdForRow(int position) {
    // For example, position 7 gives 7 % 5 = 2, the purple entry. A negative position stays
    // negative under % and would index outside the array, so positions must be zero or more.
    position = position % 5;
    return COLOURS[position];
  }
  
  public static int getImageIdForRowEnd(int position) {
    position = position % 5;
    return IMAGES_END[position];
  }
  
  public static int getImageIdForRow(int position) {
    position = position % 5;
    return IMAGES[position];
  }
  
}
