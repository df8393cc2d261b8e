/*
 * Holds an immutable width and height pair. It has no equals or hashCode, so two Size objects with
 * the same dimensions compare by identity and are unequal.
 */
package com.zenbefen.android.model.additional;

/**
 * Width and height of a widget in dashboard grid cells.
 */
public final class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "Size{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
