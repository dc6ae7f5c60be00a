/*
 * Table cell renderer that draws a cell whose value is itself a JLabel as that label, sized 20 by
 * 20 with a trash icon. Any other value gets DefaultTableCellRenderer's usual text rendering.
 */
package org.prirarel.utils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MyRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label;
		
		if (value instanceof JLabel) {
			// The value's own label is returned, so selection and focus do not change its look,
			// and the icon is loaded and scaled again on every call.
			label = (JLabel) value;
			label.setPreferredSize(new Dimension(20, 20));
			ImageIcon image = new ImageIcon(new ImageIcon(getClass().getResource("/org/images/trash.png")).getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH));
			label.setIcon(image);
			return label;
		}
		
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}

}
