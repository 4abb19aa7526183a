/*
 * Wraps the calls the app makes to the check-in server: registering the device, reading pages of
 * tips, reading the device's favourite tips, and adding or removing one favourite. All of them
 * share the "CheckInPrefs" preferences. registerUser writes USER_ID there, and getFavouriteTips
 * and setFavourite read it back and return early when it is not present, so registration has to
 * have succeeded on an earlier call. Every request carries the TOKEN_AUTHORIZATION header taken
 * from a string resource. Apart from registerUser, which handles its own response, results go to
 * the handler the caller passes in.
 */
package au.com.elravik.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.net.URI;

import org.json.JSONObject;

public class Tips {

    // A couple of useful constants for sort orders
    public enum SORT_ORDER {
        /**
         * Each value selects an ordering string in getTips and getFavouriteTips: MODIFIED gives
         * "modified", FAVOURITES gives "favourite_num", and each REVERSE value adds a leading
         * minus.
         */
        MODIFIED,
        MODIFIED_REVERSE,
        FAVOURITES,
        FAVOURITES_REVERSE
    }

    // A registration query to find out if the device is registered. If not, register and store id and token
    static void registerUser(final Context thisContext) {
        // Uses the same preferences file and key that getFavouriteTips and setFavourite read the
        // id from.
        final SharedPreferences prefs = thisContext.getSharedPreferences("CheckInPrefs", Context.MODE_PRIVATE);
        final String userId = prefs.getString("USER_ID", "");

        // The stored userId identifies the device in subsequent api calls, such as favourites.
        // If none is stored yet, call the register api
        if (userId == "") {
            // Registration is a POST with no parameters, authorised only by the token header.
            String url = thisContext.getResources().getString(R.string.SERVER_URL) + "/api/register/";
            String tokenAuthorisation = thisContext.getResources().getString(R.string.TOKEN_AUTHORIZATION);
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("TOKEN_AUTHORIZATION", tokenAuthorisation);
            // The request is asynchronous, so registerUser returns before any id is stored, and a
            // favourites call made straight afterwards can still find none.
            client.post(url, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("REGISTER_USER", "Start");
                }


                @Override
                public void onFinish() {
                    Log.i("REGISTER_USER", "Finish");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // getString throws if "id" or "token" is missing, and both reads happen
                        // before the editor is opened, so the catch leaves nothing half written.
                        String userId = response.getString("id");
                        String userToken = response.getString("token");
                        Log.i("REGISTER_USER", "userId:" + userId);

                        // Store the returned Id and token in settings for future use
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("USER_ID", userId);
                        editor.putString("USER_TOKEN", userToken);
                        // commit writes both keys together in one synchronous write.
                        editor.commit();

                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i("REGISTER_USER", "Error");
                }
            });

        } else {
            Log.i("REGISTER_USER", "Using stored id: " + userId);
        }
    }

    // Requests a page of tips asynchronously, passing the result to the given responseHandler
    static void getTips(final Context thisContext, int page, SORT_ORDER sortOrder, final ResponseHandlerInterface responseHandler) {
        String url;

        // Tokens and variables
        String tokenAuthorisation = thisContext.getResources().getString(R.string.TOKEN_AUTHORIZATION);

        // Build the queries for pagination and sort
        String sortType = "modified";
        // MODIFIED has no case and keeps the default "modified".
        switch (sortOrder) {
            case MODIFIED_REVERSE:
                sortType = "-modified";
                break;
            case FAVOURITES:
                sortType = "favourite_num";
                break;
            case FAVOURITES_REVERSE:
                sortType = "-favourite_num";
                break;
        }

        // The page parameter is added only for pages above zero. For example, page 2 with
        // FAVOURITES_REVERSE gives "/api/tips/?ordering=-favourite_num&page=2", while page 0 sends
        // the ordering alone.
        if (page > 0 ) {
            url = thisContext.getResources().getString(R.string.SERVER_URL) + "/api/tips/?ordering=" + sortType + "&page=" + page;
        } else {
            url = thisContext.getResources().getString(R.string.SERVER_URL) + "/api/tips/?ordering=" + sortType;
        }

        // Make the actual async request
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("TOKEN_AUTHORIZATION", tokenAuthorisation);
        // The response goes straight to the caller's handler; nothing is parsed here.
        client.get(url, responseHandler);
    }

    /**
     * Builds the same ordering and paging query as getTips, but against the favourites list under
     * the stored user id, so it depends on registerUser having stored one.
     */
    static void getFavouriteTips(final Context thisContext, int page, SORT_ORDER sortOrder, final ResponseHandlerInterface responseHandler) {
        String url;

        // Tokens and variables
        String tokenAuthorisation = thisContext.getResources().getString(R.string.TOKEN_AUTHORIZATION);

        // Build the queries for pagination and sort
        String sortType = "modified";
        switch (sortOrder) {
            case MODIFIED_REVERSE:
                sortType = "-modified";
                break;
            case FAVOURITES:
                sortType = "favourite_num";
                break;
            case FAVOURITES_REVERSE:
                sortType = "-favourite_num";
                break;
        }

        SharedPreferences prefs = thisContext.getSharedPreferences("CheckInPrefs", Context.MODE_PRIVATE);
        String userId = prefs.getString("USER_ID", "");

        // When this check matches, the method logs and returns without ever calling
        // responseHandler, so none of the caller's callbacks run.
        if (userId == "") {
            Log.e("GET_FAVOURITE_TIPS", "No userId found");
            return;
        }

        if (page > 0 ) {
            url = thisContext.getResources().getString(R.string.SERVER_URL) + "/api/users/" + userId + "/favourites/?ordering=" + sortType + "&page=" + page;
        } else {
            url = thisContext.getResources().getString(R.string.SERVER_URL) + "/api/users/" + userId + "/favourites/?ordering=" + sortType;
        }

        // Make the actual async request
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("TOKEN_AUTHORIZATION", tokenAuthorisation);
        client.get(url, responseHandler);
    }

    /**
     * isFavourited is the state wanted after the call: true adds currentTipId with a POST, and
     * false removes it with a DELETE that carries the id in its body.
     */
    static void setFavourite(final Context thisContext, boolean isFavourited, int currentTipId, final ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client;

        // Tokens and variables
        String tokenAuthorisation = thisContext.getResources().getString(R.string.TOKEN_AUTHORIZATION);

        // First get the user id
        SharedPreferences prefs = thisContext.getSharedPreferences("CheckInPrefs", Context.MODE_PRIVATE);
        String userId = prefs.getString("USER_ID", "");

        // As in getFavouriteTips, this early return never calls responseHandler.
        if (userId == "") {
            Log.e("GET_FAVOURITE_TIPS", "No userId found");
            return;
        }

        final String urlString = thisContext.getResources().getString(R.string.SERVER_URL) + "/api/users/" + userId + "/favourites/";

        try {
            // Add the options in the body of the message
            RequestParams params = new RequestParams("tip_id", currentTipId);

            if (isFavourited == false) {
                // DELETE the tip id from the users favourites, sending it in the request body
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpDelete httpDelete = new HttpDelete();
                            httpDelete.setURI(new URI(urlString));

                            httpDelete.addHeader("TOKEN_AUTHORIZATION", tokenAuthorisation);
                            httpDelete.addHeader("Content-Type", "application/x-www-form-urlencoded");
                            // For tip id 42 the body is "tip_id=42", form-encoded like the POST
                            // branch.
                            StringEntity e = new StringEntity("tip_id=" + currentTipId);
                            e.setContentEncoding(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
                            httpDelete.setEntity(e);

                            // Calls the handler in the order start, then success or failure, then
                            // finish, which is the same lifecycle AsyncHttpClient drives for the
                            // POST branch.
                            responseHandler.sendStartMessage();

                            HttpResponse response = httpClient.execute(httpDelete);
                            // Integer division groups the status codes: 204 / 100 = 2 counts as
                            // success, and 404 / 100 = 4 as failure. The response body is not
                            // read, so null is passed in its place.
                            if (response.getStatusLine().getStatusCode() / 100 == 2) {
                                responseHandler.sendSuccessMessage(response.getStatusLine().getStatusCode(), response.getAllHeaders(), null);
                            } else {
                                // Response error
                                responseHandler.sendFailureMessage(response.getStatusLine().getStatusCode(), response.getAllHeaders(), null, null);
                            }
                            responseHandler.sendFinishMessage();

                        } catch (Exception e) {
                            // A request that throws, such as on a network error, reaches
                            // responseHandler as a failure with status 0.
                            e.printStackTrace();
                            responseHandler.sendFailureMessage(0, null, null, e);
                            responseHandler.sendFinishMessage();
                        }

                    }
                }.start();

            } else {
                // Post a new tip id to the user
                client = new AsyncHttpClient();
                client.addHeader("TOKEN_AUTHORIZATION", tokenAuthorisation);
                client.addHeader("Content-Type", "application/x-www-form-urlencoded");
                // AsyncHttpClient sends params as the form body tip_id=N to the same favourites
                // URL.
                client.post(urlString, params, responseHandler);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
