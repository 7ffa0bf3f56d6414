/*
 * Full-screen pager over a list of image hits that the caller passes in as a JSON extra, together
 * with the start position, the category and the page already loaded. Each page is a DetailedImage
 * fragment for one hit. Scrolling near the end requests the next page of the category from
 * Pixabay, appends its hits to the same list the adapter reads, and refreshes the pager.
 */
package info.cyderen.picu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.cyderen.picu.fragments.DetailedImage;
import info.cyderen.picu.helpers.Pixabay;
import info.cyderen.picu.interfaces.Status;
import info.cyderen.picu.models.pixabay.Hit;
import info.cyderen.picu.models.pixabay.Response;

import java.util.ArrayList;

public class ImageSlider extends AppCompatActivity {

    PicU app;
    /**
     * Replaced in addVariables by the list decoded from the intent; the adapter and the loader
     * both work on that one list.
     */
    ArrayList<Hit> hits = new ArrayList<>();
    int position;
    int page;
    String category;
    /**
     * Set while a request is in flight so that repeated scroll callbacks start only one request.
     */
    boolean loading = false;

    Adapter adapter;
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);

        addVariables();
        addListeners();
    }

    public void addVariables(){
        app = (PicU) getApplication();
        // The TypeToken keeps the generic element type, so Gson builds Hit objects rather than
        // maps.
        hits = new Gson().fromJson(getIntent().getStringExtra("hits"),new TypeToken<ArrayList<Hit>>(){}.getType());
        position = getIntent().getIntExtra("position", 0);
        category = getIntent().getStringExtra("category");
        page = getIntent().getIntExtra("page", 0);

        viewpager = findViewById(R.id.viewpager);
        adapter = new Adapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(position);
    }

    public void addListeners(){
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires within the last two pages, e.g. with 20 hits from position 18 onward. It
                // runs on every scroll callback there; loadImages asks for one page at a time.
                if(position >= hits.size() - 2){
                    loadImages();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadImages(){
        if(loading){
            return;
        }
        loading = true;
        // The page is advanced before the request and stepped back on failure, so the next attempt
        // asks for the same page. For example, starting at page 2 requests page 3, and a failure
        // returns the counter to 2.
        page++;
        Pixabay.getImages(this, category, page, new Status() {
            @Override
            public void success(Object object) {
                loading = false;
                app.log("working");
                Response response = (Response) object;
                hits.addAll(response.hits);
                // The adapter's count is the list size, so the new hits become reachable pages
                // after this refresh.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(Object object) {
                loading = false;
                app.log("invalid response"+object);
                page--;
            }
        });
    }

    public class Adapter extends FragmentStatePagerAdapter{
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            DetailedImage fragment = new DetailedImage();
            fragment.hit = hits.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return hits.size();
        }
    }
}
