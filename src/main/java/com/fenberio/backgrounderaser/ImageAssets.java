package com.fenberio.backgrounderaser;

/**
 * Drawables of the editor's two background lists. Index 0 is the colour entry (it opens the
 * colour bar), index 1 the gallery entry (it opens the gallery), and every index from 2 on is a
 * built-in background; the editor starts on index 2.
 */
public class ImageAssets {
    public static int[] backgrounds = {R.drawable.bg_entry_color, R.drawable.bg_entry_gallery,
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};
    /**
     * Path of an image to decode after a gallery pick; nothing sets it.
     */
    public static String imagePath;
}
