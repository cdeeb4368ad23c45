// Stand-in for ExoPlayer r1, which no registry serves.
package com.google.android.exoplayer.chunk;

public class Format {
    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
