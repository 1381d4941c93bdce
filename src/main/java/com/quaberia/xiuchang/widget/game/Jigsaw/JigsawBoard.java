/*
 * Models a tile puzzle as an array in which cell i, in row-major order, holds the image piece
 * tiles[i], starting from the order given by JigsawShuffle. Touches are turned into cell indices
 * from the view size set through setViewSize. A first tap selects a cell and a second tap swaps
 * the two cells' pieces and counts one move. JigsawView reads the tiles, selection and move count
 * to draw and to test for a solved board.
 */
package com.quaberia.xiuchang.widget.game.Jigsaw;

import android.view.MotionEvent;

/**
 * @Description: 拼图板
 */
public final class JigsawBoard implements JigsawGrid {

    private int columns;
    private int rows;
    private int viewWidth;
    private int viewHeight;
    /**
     * Returned by getTiles as this same array, so a caller's changes alter the board.
     */
    private int[] tiles;
    /**
     * -1 means no cell is selected.
     */
    private int selectedIndex = -1;
    private int moveCount;


    public JigsawBoard(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;

        int numberTiles = columns * rows;
        tiles = JigsawShuffle.randomPermutation(numberTiles);
    }

    @Override
    public final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public final int getColumns() {
        return columns;
    }

    @Override
    public final int getRows() {
        return rows;
    }

    @Override
    public final int[] getTiles() {
        return tiles;
    }

    @Override
    public final int getMoveCount() {
        return moveCount;
    }

    @Override
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        boolean result = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            // For example, a 300 px view with 3 columns gives tileW 100, so x 250 maps to column
            // 2. A touch at x 300 gives 3 and is clamped to column 2.
            float tileW = columns > 0 ? (float)viewWidth / columns : 0;
            float tileH = rows > 0 ? (float)viewHeight / rows : 0;
            int row = tileH > 0 ? (int)(touchY / tileH) : 0;
            if (row >= rows) {
                row = rows - 1;
            }
            int column = tileW > 0 ? (int)(touchX / tileW) : 0;
            if (column >= columns) {
                column = columns - 1;
            }
            int targetIndex = columns * row + column;

            // Tapping the selected cell again only clears the selection and does not count a move.
            if (selectedIndex != -1) {
                if (targetIndex != selectedIndex) {
                    int swap = tiles[selectedIndex];
                    tiles[selectedIndex] = tiles[targetIndex];
                    tiles[targetIndex] = swap;
                    moveCount++;
                }
                selectedIndex = -1;
            } else {
                selectedIndex = targetIndex;
            }
            // Only ACTION_DOWN is reported as handled.
            result = true;
        }

        return result;
    }
}
