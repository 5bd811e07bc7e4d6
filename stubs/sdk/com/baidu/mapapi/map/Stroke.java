package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu overlay outline.
 */
public class Stroke {
    final int width;
    final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }
}
