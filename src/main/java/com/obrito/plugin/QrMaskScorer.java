package com.obrito.plugin;

/**
 * Penalty rules used to evaluate QR code mask patterns.
 */
public final class QrMaskScorer {

    /**
     * Penalty for runs of five or more same-colored cells in rows and columns.
     *
     * @param bitMatrix code to score
     * @return penalty points
     */
    public static int calculateRunPenalty(BitMatrix bitMatrix) {
        int numberOfPenalties;
        numberOfPenalties = calculateLinePenalty(bitMatrix, true);
        numberOfPenalties += calculateLinePenalty(bitMatrix, false);
        return numberOfPenalties;
    }


    /**
     * Penalty for every 2x2 block of a single color.
     *
     * @param bitMatrix code to score
     * @return penalty points
     */
    public static int calculateBlockPenalty(BitMatrix bitMatrix) {
        byte[][] matrix = bitMatrix.getMatrix();

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int score = 0;
        // Each cell is the top-left corner of a 2x2 window, so the last row and last column are
        // skipped. A matrix with width or height 1 scores 0.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                byte target = matrix[y][x];
                if (target == matrix[y][x + 1] &&
                        target == matrix[y + 1][x] &&
                        target == matrix[y + 1][x + 1]) {
                    score += 1;
                }
            }
        }

        // Each uniform block costs 3; overlapping blocks each count. For example, a uniform 3x3
        // area has 4 blocks, so 12.
        return score * 3;
    }


    /**
     * Penalty for finder-like 1:0:1:1:1:0:1 patterns with four light cells on either side.
     *
     * @param bitMatrix code to score
     * @return penalty points
     */
    public static int calculateFinderPenalty(BitMatrix bitMatrix) {
        byte[][] matrix = bitMatrix.getMatrix();

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int score = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Checks the x + 6 bound first, so the short-circuit prevents an index past the
                // end of the row.
                if (x + 6 < width &&
                        matrix[y][x    ] == 1 &&
                        matrix[y][x + 1] == 0 &&
                        matrix[y][x + 2] == 1 &&
                        matrix[y][x + 3] == 1 &&
                        matrix[y][x + 4] == 1 &&
                        matrix[y][x + 5] == 0 &&
                        matrix[y][x + 6] == 1) {
                    // The quiet zone only has to be light on one side. Ranges are clamped to the
                    // matrix, so a pattern at an edge sees a shortened or empty range, and an
                    // empty range counts as light.
                    if (isLightRange(matrix[y], x - 4, x) ||
                            isLightRange(matrix[y], x + 7, x + 11)) {
                        score += 1;
                    }
                }
                if (y + 6 < height &&
                        matrix[y    ][x] == 1 &&
                        matrix[y + 1][x] == 0 &&
                        matrix[y + 2][x] == 1 &&
                        matrix[y + 3][x] == 1 &&
                        matrix[y + 4][x] == 1 &&
                        matrix[y + 5][x] == 0 &&
                        matrix[y + 6][x] == 1) {
                    if (isLightColumnRange(matrix, x, y - 4, y) ||
                            isLightColumnRange(matrix, x, y + 7, y + 11)) {
                        score += 1;
                    }
                }
            }
        }

        // Each match costs 40. A row match and a column match at the same origin count separately.
        return score * 40;
    }


    /**
     * Penalty for the deviation of the dark cell count from half of all cells.
     *
     * @param bitMatrix code to score
     * @return penalty points
     */
    public static int calculateBalancePenalty(BitMatrix bitMatrix) {
        byte[][] matrix = bitMatrix.getMatrix();

        int numberOfBlackPoints = 0;
        for (int i = 0; i < bitMatrix.getHeight(); i++) {
            for (int j = 0; j < bitMatrix.getWidth(); j++) {
                if (matrix[i][j] == 1) {
                    numberOfBlackPoints += 1;
                }
            }
        }

        int numberOfTotalPoints = bitMatrix.getHeight() * bitMatrix.getWidth();

        // Integer division rounds the deviation down to whole 10% steps, and each step costs 10.
        // For example, 60 dark of 100 gives |120 - 100| * 10 / 100 = 2, so 20. An empty matrix
        // divides by zero.
        return Math.abs(numberOfBlackPoints * 2 - numberOfTotalPoints) * 10 / numberOfTotalPoints * 10;
    }


    /**
     * Check that a range of a row contains no dark cell.
     *
     * @param row An array of bits to check
     * @param start Start location (inclusive)
     * @param end End location (exclusive)
     * @return True if no cell in the range is dark
     */
    public static boolean isLightRange(byte[] row, int start, int end) {
        // Clamping lets callers pass ranges that run past either edge; an inverted range returns
        // true.
        start = Math.max(start, 0);
        end = Math.min(end, row.length);
        for (int i = start; i < end; i++) {
            if (row[i] == 1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Check that a range of a column contains no dark cell.
     *
     * @param matrix An array of rows to check
     * @param col Column index to check
     * @param start Start location (inclusive)
     * @param end End location (exclusive)
     * @return True if no cell in the range is dark
     */
    public static boolean isLightColumnRange(byte[][] matrix, int col, int start, int end) {
        start = Math.max(start, 0);
        // Clamps to the row count; col is not checked and has to be valid in every row.
        end = Math.min(end, matrix.length);
        for (int i = start; i < end; i++) {
            if (matrix[i][col] == 1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Helper method that determines if a bit should be inverted based on
     * the mask pattern.
     */
    public static boolean shouldInvertCell(int maskWerkNumber, int y, int x) {
        int result;
        // A cell is inverted when its pattern result is 0. Case 5 only reaches 0 when both terms
        // are 0, that is, when x * y is divisible by 6.
        switch (maskWerkNumber) {
            case 0:
                result = (x + y) & 0x1;
                break;
            case 1:
                result = x & 0x1;
                break;
            case 2:
                result = y % 3;
                break;
            case 3:
                result = (x + y) % 3;
                break;
            case 4:
                result = ((y / 3) + (x / 2)) & 0x1;
                break;
            case 5: {
                int temp = x * y;
                result = (temp & 0x1) + (temp % 3);
                break;
            }
            case 6: {
                int temp = x * y;
                result = (((temp & 0x1) + (temp % 3)) & 0x1);
                break;
            }
            case 7:
                result = (((x * y) % 3) + ((x + y) & 0x1)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskWerkNumber);
        }

        return (result == 0);
    }


    /**
     * Penalty for runs of five or more same-colored cells in all rows or all columns.
     *
     * @param bitMatrix a matrix of bits to score
     * @param isHorizontal set true to compute horizontal lines, and false to compute vertical lines
     * @return penalty points
     */
    public static int calculateLinePenalty(BitMatrix bitMatrix, boolean isHorizontal) {
        int numberOfLines = isHorizontal ? bitMatrix.getHeight() : bitMatrix.getWidth();
        int lineLength = isHorizontal ? bitMatrix.getWidth() : bitMatrix.getHeight();
        byte[][] matrix = bitMatrix.getMatrix();

        int penaltyScore = 0;

        for (int line = 0; line < numberOfLines; line++) {

            // Compute number of significant transitions
            int numOfCellsInRow = 0;
            // -1 never equals a cell value of 0 or 1, so the first cell always starts a new run.
            byte lastShade = -1;
            byte newShade;

            for (int xy = 0; xy < lineLength; xy++) {
                newShade = isHorizontal ? matrix[line][xy] : matrix[xy][line];
                if (newShade == lastShade) {
                    numOfCellsInRow += 1;
                } else {
                    if (numOfCellsInRow >= 5) {
                        // A run of length n costs 3 + (n - 5). For example, a run of 5 costs 3 and
                        // a run of 7 costs 5.
                        penaltyScore += (3 + numOfCellsInRow - 5);
                    }
                    numOfCellsInRow = 1;  // Includes the cell itself.
                    lastShade = newShade;
                }
            }

            // A run that reaches the end of the line has no colour change after it, so it is
            // scored here.
            if (numOfCellsInRow >= 5) {
                penaltyScore += (3 + numOfCellsInRow - 5);
            }
        }

        return penaltyScore;
    }

}
