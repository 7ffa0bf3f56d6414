package info.cyderen.picu.models;

import android.graphics.Bitmap;

import info.cyderen.picu.models.pixabay.Hit;

/**
 * Pairs a search hit with its bitmap. Both stay null until assigned. The bitmap is not stored.
 */
public class Wallpaper {

    public Hit hit;
    public transient Bitmap bitmap;
}
