package au.com.elravik.checkin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Shows an info page in a transparent WebView and one of five coloured markers picked by the
 * caller's row index.
 */
public class InfoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // With no extras at all, nothing is loaded and the five markers keep their layout
        // visibility.
        if (getIntent().getExtras() != null) {
            String htmlString = getIntent().getExtras().getString("htmlString", "");
            // loadDataWithBaseURL takes the page as it is; loadData would read the first '#', such
            // as the one in the fallback's style, as the start of a URL fragment and cut the page.
            // An absent or empty htmlString falls back to a page built from the title and content
            // extras.
            if (htmlString.equals("")) {
                //use local fallback
                webView.loadDataWithBaseURL(null, createHTML(getIntent().getExtras().getString("title"), getIntent().getExtras().getString("content")), "text/html", "UTF-8", null);
            } else {
                //use the supplied htmlString
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
            }

            ImageView selected[] = new ImageView[5];
            // Defaults to 1 when absent. Modulo 5 maps any non-negative index onto the five
            // markers, e.g. row 7 shows selected[2], the purple one; the index must not be
            // negative.
            int rowIndex = getIntent().getExtras().getInt("rowIndex", 1);

            selected[0] = (ImageView) findViewById(R.id.imageViewOrange);
            selected[1] = (ImageView) findViewById(R.id.imageViewBlue);
            selected[2] = (ImageView) findViewById(R.id.imageViewPurple);
            selected[3] = (ImageView) findViewById(R.id.imageViewPink);
            selected[4] = (ImageView) findViewById(R.id.imageViewGreen);

            selected[0].setVisibility(View.GONE);
            selected[1].setVisibility(View.GONE);
            selected[2].setVisibility(View.GONE);
            selected[3].setVisibility(View.GONE);
            selected[4].setVisibility(View.GONE);

            selected[rowIndex % 5].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both strings go into the page as raw HTML, unescaped; a null one appears as the text null.
     */
    private String createHTML(String title, String htmlBody) {
        String html =
                "<style>" +
                        "body{color:#fff;font-family:\"HelveticaNeue-Light\",\"Helvetica Neue Light\",\"Helvetica Neue\",Helvetica,Arial,\"Lucida Grande\",sans-serif}" +
                        "h1{font-size:1.5em;text-align:center}" +
                        "</style>" +
                        "<h1>" + title + "</h1>" +
                        "<div id='description'>" + htmlBody + "</div>";
        return html;
    }
}
