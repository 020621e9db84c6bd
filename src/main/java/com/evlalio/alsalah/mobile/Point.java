/*
 * Holds a mutable left and top coordinate pair set on construction.
 */
package com.evlalio.alsalah.mobile;

/**
 * Represents a point coordinate. 
 */
public final class Point
{
    public int left, 
               top;
    
    public Point(int left, int top, int width, int height)
    {
        this.left = left;
        this.top = top;
    }
}
