/*
 * Lists the controller's filters in a read-only table and lets the user reorder or delete them
 * from a right-click menu. Rows are built from controller.getFilters() in list order, and
 * addFilterToTable appends further rows. The move and delete actions apply the same indices to
 * both the table model and the controller. A mouse listener records the clicked row in rowIndex,
 * and all three popup items act on that value.
 */
package org.prirarel.components;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.brilera.RapidGiftsController;
import org.model.entity.Filter;
import org.prirarel.languages.Dictionary;
import org.prirarel.languages.LocaleLanguage;
import org.prirarel.utils.MyRenderer;
import org.prirarel.windows.GSteamRapidGift;

public class FilterPanel extends JScrollPane {

    private final Dictionary dictionary = LocaleLanguage.getDictionary();
    /**
     * The row selected by the last mouse press or release; the popup actions act on it.
     */
    private int rowIndex;
    private final JTable jTable1 = new JTable();
    private final JMenuItem jMenuItemEliminarFila = new JMenuItem();
    private final JMenuItem jMenuItemSubirFila = new JMenuItem();
    private final JMenuItem jMenuItemBajarFila = new JMenuItem();
    /**
     * Every cell reports itself non-editable, so a double click never opens an editor.
     */
    private final DefaultTableModel model = new DefaultTableModel() {

        @Override
        public boolean isCellEditable(int row, int column) {

            return false;

        }

    };
    private GSteamRapidGift rapidGift;
    private RapidGiftsController controller;

    public FilterPanel(GSteamRapidGift rapidGift, RapidGiftsController controller) {

        this.rapidGift = rapidGift;
        this.controller = controller;

        jTable1.setRowSelectionAllowed(true);
        jTable1.setColumnSelectionAllowed(false);
        // This mode is set on the column model, so it governs column selection, not row selection.
        jTable1.getColumnModel().getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

        setViewportView(jTable1);
        setTableModel();

    }

    private void setTableModel() {

        // Column order must match the value order in addFilterToTable.
        model.setColumnIdentifiers(new String[]{
            dictionary.nameCondition,
            dictionary.minValueCondition,
            dictionary.minContributionCondition,
            dictionary.limitUserPointToEntry,
            dictionary.timeLeftCondition,
            dictionary.maxEntriesCondition,
            dictionary.groupCondition
        });

        for (Filter filter : controller.getFilters()) {
            addFilterToTable(filter);
        }

        // DefaultTableModel reports Object.class for every column, so this renderer draws all
        // cells.
        jTable1.setDefaultRenderer(Object.class, new MyRenderer());
        model.fireTableDataChanged();
        jTable1.setModel(model);
        jTable1.setRowSelectionAllowed(true);

        jMenuItemEliminarFila.setText("Eliminar");

        jMenuItemEliminarFila.setIcon(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/trash.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH)));

        jMenuItemEliminarFila.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The filter is removed from the controller and from the table row at the same
                // index, so the two lists stay aligned.
                controller.removeFilter(rowIndex);
                ((DefaultTableModel) jTable1.getModel()).removeRow(rowIndex);

            }

        });

        jMenuItemSubirFila.setText("Subir");
        jMenuItemSubirFila.setIcon(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/up.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH)));
        jMenuItemSubirFila.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Row 0 cannot move up. Any other row moves one place up in both the model and the
                // controller, e.g. row 2 goes to 1.
                if (rowIndex == 0) {
                    return;
                }

                ((DefaultTableModel) jTable1.getModel()).moveRow(rowIndex, rowIndex, rowIndex - 1);
                controller.moveFilter(rowIndex, rowIndex - 1);

                // Keeps the moved row selected. rowIndex keeps the old position until the next
                // mouse press or release.
                jTable1.setRowSelectionInterval(rowIndex - 1, rowIndex - 1);
            }

        });

        jMenuItemBajarFila.setText("Bajar");
        jMenuItemBajarFila.setIcon(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/down.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH)));
        jMenuItemBajarFila.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The last row cannot move down. Otherwise row r moves to r + 1 in both lists;
                // with 4 rows, row 2 goes to 3 and row 3 is refused.
                if (rowIndex == ((DefaultTableModel) jTable1.getModel()).getRowCount() - 1) {
                    return;
                }

                ((DefaultTableModel) jTable1.getModel()).moveRow(rowIndex, rowIndex, rowIndex + 1);
                controller.moveFilter(rowIndex, rowIndex + 1);

                jTable1.setRowSelectionInterval(rowIndex + 1, rowIndex + 1);
            }

        });

        jTable1.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Handling the press the same way as the release opens the menu on platforms where
                // the press is the popup trigger.
                mouseReleased(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {

                // rowAtPoint returns -1 below the last row. The selection then clears,
                // getSelectedRow gives -1 and rowIndex keeps its previous value.
                int r = jTable1.rowAtPoint(e.getPoint());

                if (r >= 0 && r < jTable1.getRowCount()) {
                    jTable1.setRowSelectionInterval(r, r);
                } else {
                    jTable1.clearSelection();
                }

                int rowindex = jTable1.getSelectedRow();

                if (rowindex < 0) {
                    return;
                }

                rowIndex = rowindex;

                // The menu appears when this press or release is the platform's popup trigger (the
                // press on X11, the release on Windows).
                if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
                    // A new menu is built for each trigger but reuses the same three items and
                    // their listeners.
                    JPopupMenu popup = new JPopupMenu();
                    popup.add(jMenuItemSubirFila);
                    popup.add(jMenuItemBajarFila);
                    popup.add(jMenuItemEliminarFila);

                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }

        });

    }

    /**
     * Appends one row in the column order set in setTableModel. Left time is shown in hours,
     * truncated to two decimals: 5400 gives 150 and so 1.5 h, while 6000 gives 166.66…, truncated
     * to 166, so 1.66 h.
     */
    public void addFilterToTable(Filter filter) {
        model.addRow(new Object[]{ //[Nombre, Valor mínimo,	Total contribuciones necesarias,	Límite de puntos de usuario para entrar,	Tiempo restante,	máximo de entradas, grupo]
                    filter.getName(),
                    filter.getMinValue(),
                    filter.getMinContributions(),
                    filter.getUserPointsCanLeft(),
                    (int) (filter.getLeftTime() / 3600.0 * 100) / 100.0 + " h",
                    filter.getMaxEntries(),
                    filter.getGroup()});

    }

}
