package info.cyderen.picu.interfaces;

/**
 * Ends a piece of background work: a Response from Pixabay.getImages, a downloaded Bitmap or a
 * word such as "Success", typed as Object.
 */
public interface Status {

    void success(Object object);
    void failed(Object object);
}
