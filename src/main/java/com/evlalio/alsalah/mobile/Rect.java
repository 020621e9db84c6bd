package com.evlalio.alsalah.mobile;

/**
 * A rectangle given by its top left corner and its size.
 */
public final class Rect
{
    /**
     * Public and mutable. Sizes are not checked, so zero or negative values pass through.
     */
    public int x, y, width, height;

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
