/*
 * Main screen: a swipeable pager of image lists with one ImageList fragment per category, plus a
 * floating menu that opens the search bar or the color picker. The search text is saved through
 * the application object on every edit, and Go recreates this activity so the pager and its pages
 * are built anew. If no signed-in user is known, the sign-in screen opens on top of this one; that
 * screen finishes itself on success, which brings the user back here.
 */
package info.cyderen.picu;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import info.cyderen.picu.fragments.ImageList;
import info.cyderen.picu.helpers.Pixabay;

public class Home extends AppCompatActivity {
    ViewPager viewPager;
    FloatingActionMenu filter;
    FloatingActionButton query;
    FloatingActionButton color_picker;
    RelativeLayout searchParent;
    EditText search;


    PicU app;

    Adapter adapter;
    Button go;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        addVariables();
        addListeners();
    }

    public void addVariables(){
        app = (PicU) getApplication();
        filter = findViewById(R.id.filter);
        search = findViewById(R.id.search);
        color_picker = findViewById(R.id.color_picker);
        query = findViewById(R.id.query);
        searchParent = findViewById(R.id.search_parent);
        viewPager = findViewById(R.id.viewpager);
        adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        go = findViewById(R.id.go);

        // Home stays underneath, and Authentication sets currentUser before it closes.
        if(app.currentUser == null){
            startActivity(new Intent(Home.this, Authentication.class));
        }
    }

    public void addListeners(){

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a fresh Home and finishing this one rebuilds the pager and every
                // fragment in it.
                startActivity(new Intent(Home.this, Home.class));
                finish();
            }
        });

        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchParent.setVisibility(View.VISIBLE);
                search.setText(app.getQuery());
                // Selecting the prefilled text lets the first keystroke replace the stored query.
                search.selectAll();
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
                filter.close(true);
            }
        });

        color_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home.this, ColorPicker.class));
                // This screen finishes here, and ColorPicker starts Home again when the user
                // leaves it.
                finish();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saved on each change, so the stored query is current even if the bar is closed
                // without pressing Go.
                app.setQuery(editable.toString());
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // The first back press closes an open search bar; only when the bar is hidden does back
        // leave the screen.
        if(searchParent.getVisibility() == View.VISIBLE){
            searchParent.setVisibility(View.GONE);
        }
        else{
            super.onBackPressed();
        }
    }


    public class Adapter extends FragmentStatePagerAdapter{

        public Adapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Positions beyond the category list fall back to the nature category.
            if(position < Pixabay.categories.size()){
                ImageList imageList = new ImageList();
                imageList.category = Pixabay.categories.get(position);
                return imageList;
            }
            else{
                ImageList imageList = new ImageList();
                imageList.category = "nature";
                return imageList;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Pixabay.categories.get(position);
        }

        @Override
        public int getCount() {
            // The pager offers this fixed number of pages whatever the size of the category list.
            return 19;
        }
    }
}
