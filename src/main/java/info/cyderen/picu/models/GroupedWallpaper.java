/*
 * Names a group and its wallpapers. Both fields start null.
 */
package info.cyderen.picu.models;

import java.util.ArrayList;

public class GroupedWallpaper {

    public String group;
    public ArrayList<Wallpaper> wallpapers;
}
