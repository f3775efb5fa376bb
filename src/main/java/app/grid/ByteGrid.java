/*
 * Fixed-size two-dimensional byte grid stored row by row and addressed as (x, y), with y choosing
 * the row. toString renders each cell as a space followed by 0 or 1, or as two spaces for any
 * other value, with one line per row.
 */
package app.grid;

public final class ByteGrid {
    public final byte[][] cells;
    public final int width;
    public final int height;

    public ByteGrid(int width, int height) {
        // The outer index is y, so every access is cells[y][x]. Out-of-range coordinates throw
        // ArrayIndexOutOfBoundsException.
        this.cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public final byte get(int x, int y) {
        return this.cells[y][x];
    }

    public final void set(int x, int y, int value) {
        // Keeps only the low 8 bits: 256 stores 0 and 255 stores -1.
        this.cells[y][x] = (byte) value;
    }

    public final void setFlag(int x, int y, boolean flag) {
        this.cells[y][x] = (byte) (flag ? 1 : 0);
    }

    @Override
    public final String toString() {
        // Reserves two characters per cell plus 2, but each row also adds a newline. A 3 by 3 grid
        // needs 21 characters against a capacity of 20, so the builder grows for grids with more
        // than two rows.
        StringBuilder sb = new StringBuilder((this.width * 2 * this.height) + 2);
        for (int y = 0; y < this.height; y++) {
            byte[] row = this.cells[y];
            for (int x = 0; x < this.width; x++) {
                switch (row[x]) {
                    case (byte) 0:
                        sb.append(" 0");
                        break;
                    case (byte) 1:
                        sb.append(" 1");
                        break;
                    default:
                        sb.append("  ");
                        break;
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
