/*
 * One search hit: an id, a view count that defaults to zero, and three image URLs.
 */
package info.cyderen.picu.models.pixabay;

public class Hit {

    public int id;
    public int views = 0;

    public String previewURL;
    public String largeImageURL;
    public String webformatURL;
}
