/*
 * The parsed search result. Its defaults give zero counts and an empty hit list when fields are
 * absent.
 */
package info.cyderen.picu.models.pixabay;

import java.util.ArrayList;

public class Response {

    public int total = 0;
    public int totalHits = 0;
    public ArrayList<Hit> hits = new ArrayList<Hit>();
}
