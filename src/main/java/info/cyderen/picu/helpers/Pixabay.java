/*
 * Builds a Pixabay-style image search URL from a page number, an optional category and the color
 * and query filters held by the PicU application object. It asks the application for a stored body
 * under that exact URL first. On a hit it parses the body with Gson and calls back before
 * returning; otherwise it fetches asynchronously. A parsed 2xx body is stored under the URL and
 * then reported as success; other outcomes report failed. The class also supplies a category list
 * and a named color palette.
 */
package info.cyderen.picu.helpers;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import info.cyderen.picu.PicU;
import info.cyderen.picu.interfaces.Status;
import info.cyderen.picu.models.pixabay.Response;

import java.util.ArrayList;
import java.util.Arrays;

public class Pixabay {

    public static String key = "YOUR_PIXABAY_API_KEY";
    public static String url = "https://wallpapers.example/pixabay/images?";

    /**
     * Static mutable list shared across the process, so any change to it is seen by every caller.
     */
    public static ArrayList<String> categories = new ArrayList<String>(
        Arrays.asList(new String[] {
            "backgrounds",
            "travel",
            "nature",
            "animals",
            "people",
            "feelings",
            "places",
            "food",
            "fashion",
            "science",
            "education",
            "religion",
            "health",
            "industry",
            "computer",
            "sports",
            "transportation",
            "buildings",
            "business",
            "music",
        })
    );

    /**
     * Builds a fresh list of twelve named colors on every call, so callers may modify it. Color is
     * an inner class, so this needs a Pixabay instance.
     */
    public ArrayList<Color> getColors() {
        ArrayList<Color> colors = new ArrayList<Color>();
        colors.add(new Color("red", "#ff0000"));
        colors.add(new Color("orange", "#FFA500"));
        colors.add(new Color("yellow", "#FFFF00"));
        colors.add(new Color("green", "#008000"));
        colors.add(new Color("turquoise", "#40E0D0"));
        colors.add(new Color("blue", "#0000FF"));
        colors.add(new Color("lilac", "#b666d2"));
        colors.add(new Color("pink", "#FFC0CB"));
        colors.add(new Color("white", "#FFFFFF"));
        colors.add(new Color("gray", "#808080"));
        colors.add(new Color("brown", "#A52A2A"));
        colors.add(new Color("black", "#000000"));
        return colors;
    }

    /**
     * A null category leaves out the category parameter. The callback runs on the caller's thread
     * for a cache hit and from the HTTP client otherwise.
     */
    public static void getImages(Activity activity, final String category, int page, final Status status){
        
        final PicU picu = (PicU) activity.getApplication();

        // With page 2, colors red and blue, query "sea & sky" and category "nature", this gives
        // url +
        // "page=2&colors=red,blue&q=sea%20%26%20sky&safesearch=true&editors_choice=true&category=nature".
        // Only the query is encoded.
        String requestUrl = url+"page="+page;
        requestUrl += "&colors="+TextUtils.join(",",picu.getColors());
        requestUrl += "&q="+Uri.encode(picu.getQuery());
        requestUrl += "&safesearch=true";
        requestUrl += "&editors_choice=true";
        if(category != null) requestUrl += "&category="+category;

        // The body stored after an earlier success. On a cache hit, success runs synchronously,
        // before getImages returns.
        String cachedBody = picu.getUrlCache(requestUrl);
        if(cachedBody != null){
            picu.log("old request");
            Response pixabayResponse = new Gson().fromJson(cachedBody, Response.class);
            status.success(pixabayResponse);
            return;
        }

        // The handler needs a final copy. The full URL is the cache key, so each page and filter
        // set gets its own entry.
        final String finalRequestUrl = requestUrl;
        picu.log(requestUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        // The query is encoded above. The client's own encoding would decode "%26" back to "&".
        client.setURLEncodingEnabled(false);
        client.get(requestUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                picu.log("new request");
                Response pixabayResponse;
                try{
                    pixabayResponse = new Gson().fromJson(new String(bytes), Response.class);
                }catch (JsonSyntaxException e){
                    // A body that is not JSON fails like an error status, and is not stored.
                    picu.log(e.getMessage());
                    status.failed(new Response());
                    return;
                }
                picu.log(pixabayResponse);

                // Runs only after parsing succeeded, and it stores the raw text rather than the
                // parsed object.
                picu.storeUrlCache(finalRequestUrl,new String(bytes));

                status.success(pixabayResponse);
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {

                // An error body that is JSON reaches the caller. A null body makes new String
                // throw, which the catch turns into an empty Response.
                try{
                    Response pixabayResponse = new Gson().fromJson(new String(bytes), Response.class);
                    status.failed(pixabayResponse);
                    picu.log(pixabayResponse);
                }catch (Exception e){
                    picu.log(e.getMessage());
                    status.failed(new Response());
                }
            }
        });
    }

    /**
     * Non-static inner class, so each Color holds a reference to its Pixabay.
     */
    public class Color {

        public String name;
        public String hexacode;

        Color(String name, String hexacode){
            this.name = name;
            this.hexacode = hexacode;
        }
    }
}
