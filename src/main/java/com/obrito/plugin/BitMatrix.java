package com.obrito.plugin;

/**
 * <p>Represents a 2D matrix of byte weights addressed by (x,y) coordinates.</p>
 */
public final class BitMatrix {

    /**
     * Indexed as matrix[y][x], row first; callers passing x and y must keep that order.
     */
    public final byte[][] matrix;
    public final int width;
    public final int height;


    /**
     * Create an instance of a BitMatrix with empty bits.
     *
     * @param width number of columns (x-axis)
     * @param height number of rows (y-axis)
     */
    public BitMatrix(int width, int height) {
        // Rows are allocated by height and columns by width; every cell starts at 0.
        matrix = new byte[height][width];
        this.width = width;
        this.height = height;

    }

    /**
     * Get the weight at the specified coordinate (x,y)
     * @return weight at coordinate
     */
    public byte get(int x, int y) {
        return matrix[y][x];
    }

    /**
     * Get the height or number of rows of the internal matrix.
     * @return height of internal matrix
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the width or number of columns of the internal matrix.
     * @return width of internal matrix
     */
    public int getWidth() {
        return width;
    }

    /**
     * Dumps the matrix outputting the weight values for each position.
     */
    @Override
    public String toString() {

        // Two chars per cell; the +2 only sizes the buffer and does not include the one newline
        // per row, so it may grow.
        int length = ((width * 2) * height) + 2;
        StringBuilder bits = new StringBuilder(length);

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                byte weight = matrix[row][col];
                switch (weight) {
                    case 0:
                        bits.append(" 0");
                        break;
                    case 1:
                        bits.append(" 1");
                        break;
                    default:
                        // Any weight other than 0 or 1 prints as two spaces, keeping columns
                        // aligned.
                        bits.append("  ");
                        break;
                }
            }
            bits.append('\n');
        }

        return bits.toString();
    }

    /**
     * Return an array of byte array (2d matrix) containing the internal weight values.
     * @return byte[][] 2D Matrix containing weights for matrix
     */
    public byte[][] getMatrix() {
        // Returns the internal array itself, so writes through it change this matrix.
        return matrix;
    }

    /**
     * Set the value of the bit at the specified coordinate (x,y).
     * @param x column
     * @param y row
     * @param value weight to be set
     */
    public void set(int x, int y, int value) {
        // The value is narrowed to a byte, so 256 stores 0 and 200 stores -56.
        matrix[y][x] = (byte)value;
    }

    /**
     * Set the value of the bit at the specified coordinate (x,y).
     * @param x column
     * @param y row
     * @param value weight to be set
     */
    public void set(int x, int y, boolean value) {
        matrix[y][x] = (byte)(value ? 1 : 0);
    }

    /**
     * Fill the matrix with the specified weight value.
     * @param weight value for all positions
     */
    public void fill(byte weight) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                matrix[y][x] = weight;
            }
        }
    }
}
