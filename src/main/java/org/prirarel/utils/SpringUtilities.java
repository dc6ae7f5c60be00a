/*
 * Positions the children of a SpringLayout container by setting their x and width springs column
 * by column, then their y and height springs row by row. The cell method maps a row and column to
 * a child's constraints. Finally the parent's east and south edges are tied to the running totals.
 */
package org.prirarel.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for containers laid out with SpringLayout.
 */
public class SpringUtilities {

    /**
     * Lays the first rows * cols children of parent out as a grid, in row order. Each column is as
     * wide as its widest cell and each row as tall as its tallest; the grid starts at (initialX,
     * initialY), with xPad and yPad between cells, and the parent is made just big enough.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
            int initialX, int initialY, int xPad, int yPad) {
        // The cast throws ClassCastException when parent uses another layout. The parent must also
        // have at least rows * cols children, or cell fails when it indexes past the last one.
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                // Spring.max builds a spring from the cells' own width springs, so the column
                // width is worked out from them on demand rather than fixed here.
                width = Spring.max(width, cell(parent, r, c, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints = cell(parent, r, c, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // Each column moves x on by its width plus xPad. With widths 40 and 60, initialX 5 and
            // xPad 4, the columns start at 5 and 49, and x ends at 113.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, cell(parent, r, c, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints = cell(parent, r, c, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        // The last pad of each direction stays as the margin on the right and at the bottom.
        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints cell(Container parent, int row, int col, int cols) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        // Children are taken in row order, so row 1, column 2 of a three-column grid is child 5.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }
}
