/*
 * A fragment that shows a two-column grid of the Hits for one category, fetched page by page
 * through Pixabay.getImages. The first page is asked for when the view is created. After that, a
 * new page is requested whenever scrolling leaves the grid unable to move further down. Results
 * are appended to hits and the adapter is told to redraw. The scroll listener and the request
 * callback share the loading flag and the page counter. A tapped item opens ImageSlider with the
 * whole list as JSON, the tapped position, the category and the current page, so the slider can go
 * on from there.
 */
package info.cyderen.picu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import info.cyderen.picu.ImageSlider;
import info.cyderen.picu.PicU;
import info.cyderen.picu.R;
import info.cyderen.picu.helpers.Pixabay;
import info.cyderen.picu.interfaces.Status;
import info.cyderen.picu.models.pixabay.Hit;
import info.cyderen.picu.models.pixabay.Response;

import java.util.ArrayList;

/**
 * Grid of one category's images. Reaching its end loads the next page, and tapping an image opens
 * the slider on it.
 */
public class ImageList extends Fragment {

    /**
     * Must be set before the view is created; it is sent with each request and passed on to the
     * slider.
     */
    public String category;

    PicU app;
    ArrayList<Hit> hits = new ArrayList<>();
    /**
     * The last page requested; 0 means none yet, so the first request asks for page 1.
     */
    int page = 0;
    /**
     * True from sending a request until its callback runs.
     */
    boolean loading = false;
    Adapter adapter = new Adapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (PicU) getActivity().getApplication();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_image_list, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This is false once the bottom is reached. Every further scroll event there calls
                // loadImages again, and the loading check absorbs those calls.
                if(!recyclerView.canScrollVertically(1)){
                    loadImages();
                }
            }
        });
        loadImages();
        return recyclerView;
    }

    private void loadImages(){
        // One page at a time, else the page count would run ahead of the pages received.
        if(loading){
            return;
        }
        loading = true;
        // Incremented before the request and rolled back on failure, so the next attempt asks for
        // the same page.
        page++;
        Pixabay.getImages(getActivity(), category, page, new Status() {
            @Override
            public void success(Object object) {
                loading = false;
                // Pages are appended in the order they are answered, after the items already
                // shown.
                hits.addAll(((Response) object).hits);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(Object object) {
                loading = false;
                // For example, if page 2 fails, page goes back to 1 and the next scroll to the
                // bottom asks for page 2 again.
                page--;
            }
        });
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Hit hit = hits.get(position);
            holder.image.setImageURI(hit.previewURL);
            // Shortens large counts; for example, 1234567 shows as "1.2M".
            holder.views.setText(app.formatValue(hit.views));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ImageSlider.class);
                    // The whole loaded list is sent, not just the tapped hit, so the slider can
                    // swipe through every image loaded so far.
                    intent.putExtra("hits", new Gson().toJson(hits));
                    intent.putExtra("position", position);
                    intent.putExtra("category", category);
                    // This is the page last requested; if a request is still pending, that page
                    // may not be in hits yet.
                    intent.putExtra("page", page);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return hits.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView image;
            TextView views;

            public ViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.image);
                views = v.findViewById(R.id.views);
            }
        }
    }
}
