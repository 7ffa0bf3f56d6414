/*
 * Robolectric tests that drive Home, Authentication, ColorPicker, ImageSlider and DetailedImage
 * against a local HTTP server from PixabayServer. The server is started before each test, pointing
 * Pixabay.url at it, and stopped after. Requests are answered on other threads, so the tests poll
 * with waitFor, which runs pending main-looper work between checks. Static helpers start Home,
 * find the first category's grid, pick started intents, scroll, open the slider, tap buttons and
 * name groups; Start reuses several of them. The expected counts follow the server's catalogue: 20
 * hits a page and 3 images for each category and colour, so the first category holds 36 images,
 * split into pages of 20 and 16.
 */
package info.cyderen.picu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import info.cyderen.picu.fragments.DetailedImage;
import info.cyderen.picu.fragments.ImageList;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import info.cyderen.picu.helpers.Pixabay;
import info.cyderen.picu.interfaces.Status;
import info.cyderen.picu.models.ExpirableValue;
import info.cyderen.picu.models.pixabay.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import pixabay.PixabayServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reassigned when a test restarts the server, so tearDown stops whichever one is current.
     */
    PixabayServer server;
    PicU app;

    @Before
    public void setUp() throws Exception {
        server = PixabayServer.start();
        app = (PicU) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 500 rounds with a 20 ms sleep each, roughly ten seconds plus looper time.
        for (int i = 0; i < 500; i++) {
            // Runs posted main-thread work, such as the runOnUiThread callbacks of a finished
            // request, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts Home as the launcher does. */
    static Home startHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Home.class.getName());
        // setup() takes the activity through create, start and resume, so Home has asked for its
        // first page by the time this returns.
        return Robolectric.buildActivity(Home.class, launcher).setup().get();
    }

    /** The grid of the pager's first page, once its first request has been answered. */
    static RecyclerView firstPage(final Home home) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        final RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                // Casts every fragment to ImageList and matches on category, since the pager may
                // also have created neighbouring pages.
                if (Pixabay.categories.get(0).equals(((ImageList) fragment).category)) {
                    grid[0] = (RecyclerView) fragment.getView();
                }
            }
            // Needs both a view and at least one item, so this waits until the first page has been
            // answered.
            return grid[0] != null && grid[0].getAdapter().getItemCount() > 0;
        });
        return grid[0];
    }

    /** The next activity started, skipping others, such as Authentication over each Home. */
    static Intent started(Class<?> activity) {
        Intent intent;
        do {
            // Consumes started intents in order and discards those for other classes, so later
            // calls never see them.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(activity.getName()));
        return intent;
    }

    /** Scrolls the grid to its end, then back to its top, and again, until done. */
    static void scrollUntil(final RecyclerView grid, final Callable<Boolean> done) throws Exception {
        waitFor(() -> {
            // When the grid can still move down, it jumps to the last item, which reaches the
            // bottom and triggers loading. Otherwise it jumps back to the top, so the next round
            // makes a fresh scroll to the end.
            grid.scrollToPosition(grid.canScrollVertically(1) ? grid.getAdapter().getItemCount() - 1 : 0);
            return done.call();
        });
    }

    static ImageSlider openSlider(int position) throws Exception {
        // Needs the holder at that position to be laid out in the first grid.
        firstPage(startHome()).findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(ImageSlider.class, started(ImageSlider.class)).setup().get();
    }

    @Test
    public void startOpensAuthenticationWhichSignsInAndCloses() throws Exception {
        startHome();
        ActivityController<Authentication> authentication =
                Robolectric.buildActivity(Authentication.class, started(Authentication.class)).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        authentication.start().resume();
        waitFor(authentication.get()::isFinishing);
        assertNotNull(app.currentUser);
        assertFalse(progress.isShowing());
    }

    @Test
    public void browseListsTheCategoryPageByPageAndCachesForADay() throws Exception {
        Home home = startHome();
        assertEquals(Pixabay.categories.get(0), home.adapter.getPageTitle(0));
        assertEquals(Pixabay.categories.get(1), home.adapter.getPageTitle(1));
        RecyclerView grid = firstPage(home);
        assertEquals(20, grid.getAdapter().getItemCount());
        // 36 is 20 from page 1 plus 16 from page 2.
        scrollUntil(grid, () -> grid.getAdapter().getItemCount() == 36);

        // With the server gone, the following answers can come only from the cache.
        server.stop();
        final ArrayList<Object> answers = new ArrayList<>();
        Status status = new Status() {
            @Override
            public void success(Object object) {
                answers.add(((Response) object).hits.size());
            }

            @Override
            public void failed(Object object) {
                answers.add("failed");
            }
        };
        Pixabay.getImages(home, Pixabay.categories.get(0), 1, status);
        // The list already holds 20 without any waiting, so the cached answer is delivered during
        // the call itself.
        assertEquals(Arrays.asList(20), answers);
        // A day passes: the stored answer is moved a day back.
        String url = Pixabay.url + "page=1&colors=&q=&safesearch=true&editors_choice=true&category=" + Pixabay.categories.get(0);
        ExpirableValue stored = new Gson().fromJson((String) Hawk.get(url), ExpirableValue.class);
        // 24 * 60 * 60 is one day in seconds, which assumes the timestamp is stored in seconds.
        stored.timestamp -= 24 * 60 * 60;
        Hawk.put(url, new Gson().toJson(stored));
        Pixabay.getImages(home, Pixabay.categories.get(0), 1, status);
        waitFor(() -> answers.size() == 2);
        // The expired entry sends the request to the stopped server, which fails.
        assertEquals("failed", answers.get(1));
    }

    @Test
    public void failedRequestsLeaveThePageAndAskForItAgain() throws Exception {
        RecyclerView grid = firstPage(startHome());
        server.stop();
        // The bottom is reached while the server is down, so the request for page 2 fails and page
        // goes back to 1.
        grid.scrollToPosition(19);
        // The new server gets a new port, and start() points Pixabay.url at it.
        server = PixabayServer.start();
        scrollUntil(grid, () -> grid.getAdapter().getItemCount() == 36);
        // Page 3 is past the last: each attempt fails.
        final int[] attempts = {0};
        // Thirty rounds of scrolling; each request for page 3 fails, and the count stays at 36.
        scrollUntil(grid, () -> ++attempts[0] == 30);
        assertEquals(36, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A page of 2 shows that each failed request for page 3 was rolled back.
        assertEquals(2, started(ImageSlider.class).getIntExtra("page", 0));
    }

    @Test
    public void searchIsStoredAndCarriedByTheNextHome() throws Exception {
        // The query is stored before Home starts, so the search field opens already filled.
        app.setQuery("blue");
        Home home = startHome();
        home.query.performClick();
        assertEquals(View.VISIBLE, home.searchParent.getVisibility());
        assertEquals("blue", home.search.getText().toString());
        home.search.setText("red");
        // Typing stores the query at once, before any search is run.
        assertEquals("red", app.getQuery());
        // Back closes the search bar instead of finishing Home.
        home.onBackPressed();
        assertEquals(View.GONE, home.searchParent.getVisibility());
        assertFalse(home.isFinishing());

        home.go.performClick();
        assertTrue(home.isFinishing());
        Home searched = Robolectric.buildActivity(Home.class, started(Home.class)).setup().get();
        // "red" matches one colour tag within the first category, which gives 3 images.
        assertEquals(3, firstPage(searched).getAdapter().getItemCount());
    }

    @Test
    public void colourPickerTogglesColoursCarriedByTheNextHome() throws Exception {
        Home home = startHome();
        home.color_picker.performClick();
        assertTrue(home.isFinishing());
        ColorPicker picker = Robolectric.buildActivity(ColorPicker.class, started(ColorPicker.class)).setup().get();
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        assertEquals(12, rows.getAdapter().getItemCount());
        // Position 0 is tapped once and position 5 twice, so the second tap undoes the first and
        // only the colour at position 0 remains.
        for (int position : new int[] {0, 5, 5}) {
            rows.findViewHolderForAdapterPosition(position).itemView.performClick();
            // A condition that is always true just idles the main looper once.
            waitFor(() -> true);
        }
        assertEquals(Arrays.asList("red"), app.getColors());
        View check = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check);
        assertEquals(View.VISIBLE, check.getVisibility());

        picker.findViewById(R.id.fab).performClick();
        Home filtered = Robolectric.buildActivity(Home.class, started(Home.class)).setup().get();
        assertEquals(3, firstPage(filtered).getAdapter().getItemCount());
    }

    @Test
    public void sliderOpensOnTheTappedImageAndLoadsTheNextPage() throws Exception {
        final ImageSlider slider = openSlider(1);
        assertEquals(1, slider.viewpager.getCurrentItem());
        assertEquals(20, slider.adapter.getCount());
        // Reaching item 18 of 20 starts the request for page 2.
        slider.viewpager.setCurrentItem(18, false);
        // A further swipe while page 2 is on its way asks for no other page.
        slider.viewpager.setCurrentItem(19, false);
        assertEquals(2, slider.page);
        waitFor(() -> slider.adapter.getCount() == 36);
    }

    /** Taps the button on the slider's page at position. */
    static DetailedImage tap(ImageSlider slider, int position, int button) throws Exception {
        // instantiateItem returns the fragment for that position, creating it if needed.
        DetailedImage image = (DetailedImage) slider.adapter.instantiateItem(slider.viewpager, position);
        image.getView().findViewById(button).performClick();
        return image;
    }

    @Test
    public void setAsWallpaper() throws Exception {
        tap(openSlider(0), 0, R.id.wallpaper);
        final WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // A width of 1280 shows that the wallpaper came from largeImageURL.
        assertEquals(1280, wallpaper.getWidth());
    }

    @Test
    public void share() throws Exception {
        tap(openSlider(0), 0, R.id.share);
        final Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_SEND.equals(sent[0].getAction()));
        Uri image = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the FileProvider authority, and the cached file must have
        // been written.
        assertEquals("info.cyderen.picu.fileprovider", image.getAuthority());
        assertTrue(new File(app.getCacheDir(), "images/shared_image.png").length() > 0);
    }

    @Test
    public void saveIntoANewGroupThenIntoAChosenOneOnce() throws Exception {
        ImageSlider slider = openSlider(0);
        tap(slider, 0, R.id.save);
        name("Blue");
        waitFor(() -> app.getFromLocalWallpapers().get("Blue").size() == 1);

        // Both rounds pick the first listed group, Blue, and save the hit at position 1; a count
        // of 2 afterwards means the repeated save of that same hit added no second entry.
        for (int i = 0; i < 2; i++) {
            tap(slider, 1, R.id.save);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        }
        assertEquals(2, app.getFromLocalWallpapers().get("Blue").size());

        // Two saves in quick succession: the second must not write back a map without the first.
        final int[] saved = {0};
        Status done = new Status() {
            @Override
            public void success(Object object) {
                saved[0]++;
            }

            @Override
            public void failed(Object object) {
            }
        };
        // Both saves start without waiting in between; a count of 4 shows neither one lost the
        // other's write.
        app.saveToLocalWallpapers(slider.hits.get(2), "Blue", done);
        app.saveToLocalWallpapers(slider.hits.get(3), "Blue", done);
        waitFor(() -> saved[0] == 2);
        assertEquals(4, app.getFromLocalWallpapers().get("Blue").size());

        tap(slider, 1, R.id.save);
        name("Blue");
        assertEquals("A group named Blue already exists", ShadowToast.getTextOfLatestToast());
    }

    /** Names a new group in the save dialog. */
    static void name(String group) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(group);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteToggles() throws Exception {
        ImageSlider slider = openSlider(0);
        DetailedImage image = tap(slider, 0, R.id.favourite);
        Button favourite = image.getView().findViewById(R.id.favourite);
        assertEquals("Unfavourite", favourite.getText().toString());
        assertTrue(app.getFavourites().get(image.hit.id) != null);
        tap(slider, 0, R.id.favourite);
        assertEquals("Favourite", favourite.getText().toString());
        assertNull(app.getFavourites().get(image.hit.id));
    }

    @Test
    public void formatValueShortensCounts() {
        // Counts below a thousand keep a trailing space. In the cases below, 1234567 becomes
        // "1.2M", while 12345678 becomes "12M" with no decimal.
        assertEquals("0 ", app.formatValue(0));
        assertEquals("999 ", app.formatValue(999));
        assertEquals("1.2M", app.formatValue(1234567));
        assertEquals("12M", app.formatValue(12345678));
    }
}
