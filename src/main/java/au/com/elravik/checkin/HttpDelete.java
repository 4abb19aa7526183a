package au.com.elravik.checkin;

import cz.msebera.android.httpclient.client.methods.HttpPost;

// A POST request sent with the DELETE method, so that it can carry a body
class HttpDelete extends HttpPost {
    /**
     * Reusing HttpPost keeps its request-body support while the request line says DELETE.
     */
    @Override
    public String getMethod() {
        return "DELETE";
    }
}
