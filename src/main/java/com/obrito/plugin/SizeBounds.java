package com.obrito.plugin;

/** rectangle bounds */
public final class SizeBounds {

    /**
     * Public and unchecked. Nothing here keeps top <= bottom or left <= right.
     */
    public int top;
    public int bottom;
    public int left;
    public int right;

    /** get top
     * @return int top
     */
    public int getTop() {

        return top;
    }

    /** get bottom
     * @return int bottom
     */
    public int getBottom() {

        return bottom;
    }

    /** get left
     * @return int left
     */
    public int getLeft() {

        return left;
    }

    /** get right
     * @return int right
     */
    public int getRight() {

        return right;
    }
}
