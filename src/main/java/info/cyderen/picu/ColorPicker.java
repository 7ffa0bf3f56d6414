/*
 * Lists the colors offered by Pixabay, one row each, and lets the user toggle which ones are
 * selected. The selection is stored through the application object rather than kept here. Each tap
 * updates storage and then redraws every row, and each row's check mark and tint are worked out
 * again from the stored list when it is bound. Both the floating button and the back key start a
 * new Home and finish this screen.
 */
package info.cyderen.picu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.cyderen.picu.helpers.Pixabay;

public class ColorPicker extends AppCompatActivity {

    PicU app;
    FloatingActionButton fab;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);

        addVariables();
        addListeners();
    }

    public void addVariables(){
        app = (PicU) getApplication();
        fab = findViewById(R.id.fab);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        getSupportActionBar().setTitle("Choose your colors");
    }

    public void addListeners(){
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ColorPicker.this, Home.class));
                finish();
            }
        });
    }

    /**
     * Back reopens Home because Home finished itself when it opened this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ColorPicker.this, Home.class));
        finish();
    }


    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        /**
         * Positions index into this object's color list, so the list must keep the same order and
         * size for getItemCount and for each bind.
         */
        Pixabay pixabay = new Pixabay();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            viewHolder.parent = view.findViewById(R.id.parent);
            viewHolder.text_1 = view.findViewById(R.id.text_1);
            viewHolder.check = view.findViewById(R.id.check);
            viewHolder.filter = view.findViewById(R.id.filter);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Stored on the holder so the click listener reads the color bound most recently when
            // the row is tapped.
            holder.color = pixabay.getColors().get(position);
            holder.parent.setBackgroundColor(Color.parseColor(holder.color.hexacode));
            holder.text_1.setText(holder.color.name);
            // Selection is matched by color name, not by hex code.
            if(app.getColors().contains(holder.color.name)){
                holder.check.setVisibility(View.VISIBLE);
                holder.filter.setVisibility(View.VISIBLE);
            }
            else{
                holder.check.setVisibility(View.INVISIBLE);
                holder.filter.setVisibility(View.INVISIBLE);
            }

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(app.getColors().contains(holder.color.name)){
                        app.removeColor(holder.color.name);
                        // Redraws every row so that each check mark matches the stored list again.
                        mAdapter.notifyDataSetChanged();
                    }
                    else{
                        app.addColor(holder.color.name);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            // The button is hidden only while the last row of a list longer than ten is bound, for
            // example position 11 of 12 colors. Binding any other row shows it again, and with ten
            // or fewer colors it is shown on every bind.
            if(position == pixabay.getColors().size()-1 && pixabay.getColors().size() > 10){
                fab.hide();
            }
            else{
                fab.show();
            }



        }

        @Override
        public int getItemCount() {

            return pixabay.getColors().size();

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public View view;
            RelativeLayout parent;
            TextView text_1;
            ImageView check;
            View filter;

            Pixabay.Color color;

            public ViewHolder(View v) {
                super(v);

                view = v;

            }

        }

    }

}
