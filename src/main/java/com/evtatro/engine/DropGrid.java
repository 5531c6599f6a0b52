/*
 * Tracks which cells of a columns-by-rows grid hold a drop. The grid covers a space centered on
 * the origin, spanning minus to plus halfWidth and halfHeight, with row 0 at the top. setup must
 * run first, because it sizes and clears the cells and derives the cell size. Cell indices map to
 * random or centered coordinates and back, and pickFreeCell samples for an unoccupied cell.
 */
package com.evtatro.engine;

import android.graphics.Point;

import java.util.Random;

public final class DropGrid {
    /**
     * Shared by all grids, for positions and for cell picks.
     */
    public static Random random = new Random();
    private int[] cells = null;
    private int columns = 1;
    private int rows = 1;
    private int cellCount = 1;
    private float halfWidth = 1;
    private float halfHeight = 1;
    private float cellWidth = 1;
    private float cellHeight = 1;
    private float scrollOffset = 0;

    public DropGrid() {}

    /**
     * Columns are capped at RainRenderer.initialStreakCount. Example: halfWidth 1 with 4 columns
     * gives a cellWidth of 0.5.
     */
    public void setup(int columns, int rows, float halfWidth, float halfHeight) {
    	
        this.columns = columns;
        if (this.columns > RainRenderer.initialStreakCount)
            this.columns = RainRenderer.initialStreakCount;
        this.rows = rows;
        cellCount = this.columns * this.rows;
        cells = new int[cellCount];
        for (int i = 0; i < cellCount; i ++)
            cells[i] = 0;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        
        cellWidth = this.halfWidth * 2f / this.columns;
        cellHeight = this.halfHeight * 2f / this.rows;
    }

    public final void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public final float rowToY(int row) {
        // Returns a random y inside the row's band. Example: halfHeight 1.5 with 6 rows gives a
        // cellHeight of 0.5, so row 2 yields y in (0, 0.5].
        return this.halfHeight - (row + random.nextFloat()) * cellHeight;
    }

    public final int yToRow(float y) {
        // Inverse of rowToY by truncation, so y equal to halfHeight maps to row 0.
        return (int) ((this.halfHeight - y) / cellHeight);
    }

    public final float columnToX(int column, boolean middle) {
        // Example: with cellWidth 0.5 and halfWidth 1, column 1 centered gives 1.5*0.5-1 = -0.25.
        return (((middle ? 0.5f : random.nextFloat()) + column) * cellWidth - this.halfWidth);
        
    }



    public final int randomRow() {
        return random.nextInt(this.rows);
    }

    public final float getHalfHeight() {
        return halfHeight;
    }

    public final int getColumns() {
    	
        return columns;
    }

    public final float getScrollOffset() {
        return scrollOffset;
    }

    public final boolean isOccupied(int column, int row) {
        // Cells are stored row-major at column + row*columns. Out-of-range cells read as free, and
        // writes to them are ignored.
        return (this.cells != null
            && column >= 0 && column < columns
            && row >= 0 && row < rows
            && this.cells[column + row * columns] > 0);
    }

    public final void markOccupied(int column, int row) {
        if (this.cells != null
            && column >= 0 && column < columns
            && row >= 0 && row < rows)
            this.cells[column + row * columns] = 1;
    }

    public final void clearOccupied(int column, int row) {
        if (this.cells != null
            && column >= 0 && column < columns
            && row >= 0 && row < rows)
            this.cells[column + row * columns] = 0;

    }

    public final void pickFreeCell(Point cell) {
        // Makes at most 20 random tries; if every try hits an occupied cell, cell keeps its
        // earlier value, so callers should set it beforehand.
        for (int i = 0; i < 20; i ++) {
        	
            // nextInt throws for zero, so columns and rows must be positive.
            int column = random.nextInt(columns);
            int row = random.nextInt(this.rows);
            if (! isOccupied(column, row)) {
                cell.x = column;
                cell.y = row;
                break;
            }
        }
    }
}
