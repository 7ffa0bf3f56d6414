package info.cyderen.picu.interfaces;

/**
 * Both methods receive a Response from Pixabay.getImages, typed as Object.
 */
public interface Status {

    void success(Object response);
    void failed(Object response);
}
