/*
 * Application object that every activity reaches through getApplication(). Its onCreate
 * initializes the image loader, the Hawk key-value store, Firebase authentication and mobile ads
 * before any screen runs. It keeps the signed-in user and stores the app's state in Hawk under
 * fixed keys: the selected colors, the search query, favourites, grouped saved wallpapers and
 * time-limited URL cache entries. Setting the wallpaper, saving to a group and sharing each
 * download the bitmap with getBitmapFromUrl and report back through a Status callback that runs on
 * a background thread. Stored collections are read, changed and written back whole.
 */
package info.cyderen.picu;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import info.cyderen.picu.interfaces.Status;
import info.cyderen.picu.models.ExpirableValue;
import info.cyderen.picu.models.Wallpaper;
import info.cyderen.picu.models.pixabay.Hit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PicU extends Application {

    public FirebaseAuth mAuth;
    /**
     * Null until a user is signed in; it is set here at startup and by Authentication, and Home
     * reads it to decide whether to show the sign-in screen.
     */
    FirebaseUser currentUser;

    public String query = "";

    @Override
    public void onCreate() {
        super.onCreate();

        addVariables();
        addListeners();
    }

    public void addVariables(){
        Fresco.initialize(this);
        Hawk.init(this).build();

        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }

    public void addListeners(){

    }

    public void log(Object object){
        // Objects are serialized with Gson first, so a string appears in quotes and an object
        // appears as its JSON fields.
        Log.d("picu_tracker", new Gson().toJson(object));
    }

    public void getBitmapFromUrl(final String src, final Status status) {
        // The download runs on AsyncTask's background executor, and both callbacks are invoked on
        // that thread, not on the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(src);
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    InputStream input = url.openConnection().getInputStream();
                    // decodeStream returns null when the data is not a decodable image, and in
                    // that case success receives null.
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    status.success(myBitmap);
                } catch (IOException e) {
                    // Any IO failure, including a malformed URL, ends in failed with a null
                    // argument.
                    System.out.println(e);
                    status.failed(null);
                }
            }
        });
    }

    public void storeUrlCache(String key, String value){
        // The value is wrapped in an ExpirableValue, and getUrlCache checks that wrapper's
        // timestamp.
        Hawk.put(key, new Gson().toJson(new ExpirableValue(value)));
    }

    public String getUrlCache(String key){
        String cachedValue = Hawk.get(key);
        if(cachedValue == null){
            return null;
        }
        ExpirableValue value = new Gson().fromJson(cachedValue, ExpirableValue.class);
        // An entry counts as fresh while its timestamp falls within 86,400 seconds (24 hours) of
        // getCurrentTimestamp. Older or absent entries yield null, and old entries are left in
        // storage.
        if(value.timestamp > getCurrentTimestamp() - 24 * 60 * 60){
            return value.value;
        }
        return null;
    }

    public long getCurrentTimestamp(){
        // Whole seconds, truncated from milliseconds; for example, 1,500 ms becomes 1.
        return System.currentTimeMillis()/1000;
    }

    public void addColor(String color) {
        ArrayList<String> colors = getColors();
        // Duplicates are skipped so each name appears once, which lets removeColor clear a color
        // by removing its single entry.
        if(!colors.contains(color)){
            colors.add(color);
        }
        Hawk.put("selected_colors", colors);
    }

    public void removeColor(String color) {
        ArrayList<String> colors = getColors();
        colors.remove(color);
        Hawk.put("selected_colors", colors);
    }

    public ArrayList<String> getColors() {
        // Returns a new empty list when nothing is stored, so callers can add to it and write it
        // back.
        return Hawk.get("selected_colors", new ArrayList<String>());
    }

    public void setQuery(String text) {
        Hawk.put("query", text);
    }

    public String getQuery() {
        // Returns an empty string when no query has been stored.
        return Hawk.get("query", "");
    }

    public String formatValue(double value) {
        DecimalFormat myFormatter = new DecimalFormat("#,###.#");
        // This is one less than the number of digits before the point. For example, 12,345 gives 4
        // and so exponent 1: 12.345 formats as 12.3K, and since that is five characters it is cut
        // to 12K, while 1,234 stays 1.2K. Below 1,000 the suffix is a space, so 500 becomes "500
        // ".
        int integerPlaces = (int) StrictMath.log10(value);
        // keep the index inside the suffix string " KMBT"
        int exponent = Math.min(Math.max(0, integerPlaces / 3), 4);
        String formatted = myFormatter.format(value / Math.pow(10, exponent * 3)) + " KMBT".charAt(exponent);
        if (formatted.length() > 4){
            return formatted.replaceAll("\\.[0-9]+", "");
        }
        return formatted;
    }

    public String formatNumberToString(double value){
        // Whole number with thousands separators, rounded to an integer; for example, 1234567
        // becomes 1,234,567.
        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
        return myFormatter.format(value);
    }

    public void setFavourite(Hit hit) {
        SparseArray favourites = getFavourites();
        // Keyed by hit id, so saving the same hit again replaces its entry instead of adding a
        // second one.
        favourites.append(hit.id, hit);
        Hawk.put("favourites", favourites);
    }

    public SparseArray getFavourites() {
        return Hawk.get("favourites", new SparseArray());
    }

    public void removeFavourite(Hit hit) {
        SparseArray favourites = getFavourites();
        favourites.remove(hit.id);
        Hawk.put("favourites", favourites);
    }

    public void setWallpaper(final Hit hit, final Status status){
        final WallpaperManager myWallpaperManager =
                WallpaperManager.getInstance(this);

        // The bitmap is applied in the download callback, so the wallpaper is set off the UI
        // thread and the caller's status is called on that thread.
        getBitmapFromUrl(hit.largeImageURL, new Status() {
            @Override
            public void success(Object object) {
                try {
                    myWallpaperManager.setBitmap((Bitmap) object);
                    status.success(object);
                } catch (IOException e) {
                    e.printStackTrace();
                    status.failed(object);
                    log("Please check your internet connection");
                }
            }

            @Override
            public void failed(Object object) {
                status.failed(object);
                log("Please check your internet connection");
            }
        });
    }

    public void showToast(Activity activity, final String message){
        // Posts to the UI thread because callers may be running on the download thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void saveToLocalWallpapers(Hit hit, final String group, final Status status){
        final HashMap<String, ArrayList<Wallpaper>> groupedWallpapers = getFromLocalWallpapers();
        // The group must already exist, as made by addWallpaperGroup. The duplicate check covers
        // only this group, so the same hit can sit in several groups.
        final ArrayList<Wallpaper> wallpapers  = groupedWallpapers.get(group);
        for(Wallpaper wallpaper: wallpapers){
            if(wallpaper.hit.id == hit.id){
                // A hit already in the group is not saved again, and the caller's wait ends.
                status.success("Success");
                return;
            }
        }

        final Wallpaper wallpaper = new Wallpaper();
        wallpaper.hit = hit;

        getBitmapFromUrl(hit.largeImageURL, new Status() {
            @Override
            public void success(Object object) {
                wallpaper.bitmap = (Bitmap) object;
                // Read again: another save may have written the map since this one began.
                HashMap<String, ArrayList<Wallpaper>> groupedWallpapers = getFromLocalWallpapers();
                ArrayList<Wallpaper> wallpapers = groupedWallpapers.get(group);
                wallpapers.add(wallpaper);
                groupedWallpapers.put(group, wallpapers);

                // The whole map is written back under one key. Bitmaps are left out: the field is
                // transient.
                Hawk.put("local_wallpapers", groupedWallpapers);
                status.success("Success");
            }

            @Override
            public void failed(Object object) {
                status.failed("Failed");
            }
        });
    }

    public HashMap<String, ArrayList<Wallpaper>> getFromLocalWallpapers(){
        // Hawk gives the lists' elements back as maps, so Gson types them again as Wallpapers.
        return new Gson().fromJson(new Gson().toJson(Hawk.get("local_wallpapers", new HashMap<String, ArrayList<Wallpaper>>())),
                new TypeToken<HashMap<String, ArrayList<Wallpaper>>>(){}.getType());
    }

    public ArrayList<String> getWallpaperGroups() {
        // Order follows the map's iteration and is not sorted.
        ArrayList<String> groups = new ArrayList<>();
        for (String key : getFromLocalWallpapers().keySet()) {
            groups.add(key);
        }
        return groups;
    }

    public boolean addWallpaperGroup(String title) {
        // An existing title is left untouched, keeping its wallpapers, and false is returned.
        if(getWallpaperGroups().contains(title)){
            return false;
        }
        HashMap<String, ArrayList<Wallpaper>> groupedWallpapers = getFromLocalWallpapers();
        groupedWallpapers.put(title, new ArrayList<Wallpaper>());
        Hawk.put("local_wallpapers", groupedWallpapers);
        return true;
    }

    // Store bitmap locally
       public Uri saveImage(Bitmap bitmap) {
        File imagesFolder = new File(getCacheDir(), "images");
        Uri uri = null;
        try {
            imagesFolder.mkdirs();
            // A single fixed file name, so each share overwrites the previous image.
            File file = new File(imagesFolder, "shared_image.png");

            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
            uri = FileProvider.getUriForFile(this, "info.cyderen.picu.fileprovider", file);

        } catch (IOException e) {
            // On failure the null uri is returned, which shareImage treats as a failed share.
            log("IOException while trying to write file for sharing: " + e.getMessage());

        }
        return uri;
    }
    public void shareImage(Hit hit, final Status status){
        getBitmapFromUrl(hit.largeImageURL, new Status() {
            @Override
            public void success(Object object) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = saveImage((Bitmap) object);
                // The caller is told only once the image is written, or that writing it failed.
                if(uri == null){
                    status.failed(object);
                    return;
                }
                status.success(object);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the file through the content URI without needing
                // other storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/png");
                // Started from the application context, which has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void failed(Object object) {
                status.failed(object);
            }
        });
    }
}
