/*
 * A fragment that shows one Hit large, with its view count, and gives it four actions through one
 * click handler. Wallpaper and share pass the hit to PicU together with the Status of a new
 * progress dialog, so the dialog stays up until PicU reports back. Save first asks for a group:
 * either an existing one from PicU's list or a new name, which is created before saving. Favourite
 * toggles the hit in PicU's favourites map, and the button label is then read back from that map.
 * The hit and app fields must be set before any click, since every action reads them.
 */
package info.cyderen.picu.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import info.cyderen.picu.PicU;
import info.cyderen.picu.R;
import info.cyderen.picu.dialogs.ProgressDialog;
import info.cyderen.picu.interfaces.Status;
import info.cyderen.picu.models.pixabay.Hit;

import java.util.ArrayList;

/**
 * One image shown large, with its actions: set as wallpaper, share, save into a group, favourite.
 */
public class DetailedImage extends Fragment implements View.OnClickListener {

    /**
     * Must be assigned before onCreateView runs, which reads its URL, views and id at once.
     */
    public Hit hit;

    PicU app;
    Button favourite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned here and nowhere else, so onClick and the helpers work only after the view
        // exists; they are reached only through its buttons.
        app = (PicU) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_detailed_image, container, false);
        ((SimpleDraweeView) view.findViewById(R.id.image)).setImageURI(hit.largeImageURL);
        ((TextView) view.findViewById(R.id.views)).setText(app.formatNumberToString(hit.views) + " views");
        favourite = view.findViewById(R.id.favourite);
        // The first label comes from the stored favourites, so an image that is already a
        // favourite opens showing "Unfavourite".
        showFavourite();
        // One listener for all four buttons; onClick tells them apart by view id.
        for(int id : new int[] {R.id.wallpaper, R.id.share, R.id.save, R.id.favourite}){
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.wallpaper:
                app.setWallpaper(hit, progress("Setting your wallpaper"));
                break;
            case R.id.share:
                app.shareImage(hit, progress("Preparing the image"));
                break;
            case R.id.save:
                chooseGroup();
                break;
            // The only other registered id is R.id.favourite.
            default:
                // No entry for the hit's id means it is not a favourite. For example, the first
                // tap adds it and the label becomes "Unfavourite"; a second tap removes it and the
                // label becomes "Favourite" again.
                if(app.getFavourites().get(hit.id) == null){
                    app.setFavourite(hit);
                }
                else{
                    app.removeFavourite(hit);
                }
                // The label is read back from the map rather than flipped, so it follows what PicU
                // actually stored.
                showFavourite();
        }
    }

    /**
     * Each call shows a new dialog at once. The returned Status dismisses it, and on failure also
     * shows a toast.
     */
    private Status progress(String message){
        return new ProgressDialog(getActivity(), "Please wait", message).status;
    }

    private void showFavourite(){
        favourite.setText(app.getFavourites().get(hit.id) == null ? "Favourite" : "Unfavourite");
    }

    private void chooseGroup(){
        // The same list backs the items, so the index an item click gives is also an index into
        // groups.
        final ArrayList<String> groups = app.getWallpaperGroups();
        final EditText name = new EditText(getActivity());
        name.setHint("New group");
        new AlertDialog.Builder(getActivity())
                .setTitle("Save into")
                .setItems(groups.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(groups.get(which));
                    }
                })
                .setView(name)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String group = name.getText().toString();
                        // A false result means the group already exists. In that case only a toast
                        // is shown and nothing is saved; for example, naming "Blue" a second time
                        // does this.
                        if(app.addWallpaperGroup(group)){
                            save(group);
                        }
                        else{
                            app.showToast(getActivity(), "A group named " + group + " already exists");
                        }
                    }
                })
                .show();
    }

    private void save(String group){
        app.saveToLocalWallpapers(hit, group, progress("Saving into " + group));
    }
}
