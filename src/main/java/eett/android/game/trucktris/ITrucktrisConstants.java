package eett.android.game.trucktris;

/**
 * Board and shape constants of the falling-blocks game.
 *
 * The board is a flat array BOARD_WIDTH cells wide: cell (row, column) is row * BOARD_WIDTH +
 * column, and columns 0 and BOARD_WIDTH - 1 and the last row are walls. A shape is stored as the
 * offsets of its three other squares from its pivot square in that array, so -1 and 1 are the
 * squares left and right, -12 and 12 above and below, -13, -11, 11 and 13 the diagonals.
 */
public interface ITrucktrisConstants
{
    int BOARD_WIDTH = 12;
    /**
     * Rows including the floor row.
     */
    int BOARD_HEIGHT = 21;

    int SHAPE_COUNT = 7;
    int ROTATION_COUNT = 4;
    /**
     * Table entries per shape: ROTATION_COUNT rotations of three offsets each.
     */
    int SHAPE_TABLE_STRIDE = 12;

    /**
     * For each shape, its four rotations, turning clockwise, each as three offsets from the pivot.
     * Rotation 1 (entries 3 to 5) is the one a new shape starts in and the one the HUD draws, so
     * it uses only offsets the HUD knows; the HUD draws offset 2 one square further left instead
     * of right, which still shows the straight shape as a line.
     */
    int[] SHAPE_TABLE = {
            // T
            -1, 1, -12,     -12, 12, 1,     1, -1, 12,      12, -12, -1,
            // O
            1, 12, 13,      1, 12, 13,      1, 12, 13,      1, 12, 13,
            // S
            1, 11, 12,      12, -13, -1,    1, 11, 12,      12, -13, -1,
            // Z
            -1, 12, 13,     -12, -1, 11,    -1, 12, 13,     -12, -1, 11,
            // L
            -1, 1, -11,     -12, 12, 13,    1, -1, 11,      12, -12, -13,
            // J
            -1, 1, -13,     -12, 12, -11,   1, -1, 13,      12, -12, 11,
            // I
            -12, 12, 24,    -1, 1, 2,       -12, 12, 24,    -1, 1, 2,
    };
}
