/*
 * Builds a form that defines one filter and hands it to both the controller and the main window.
 * The constructor adds label and control pairs, row by row, into a two-column SpringLayout grid.
 * The insert button's listener reads every control, creates a Filter, passes it to
 * controller.addFilter and rapidGift.addFilterToTable, and then resets the form. showPanel resets
 * the fields and shows this panel in a modal option dialog over the main window's panel.
 */
package org.prirarel.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.brilera.RapidGiftsController;
import org.model.entity.Filter;
import org.prirarel.languages.Dictionary;
import org.prirarel.languages.LocaleLanguage;
import org.prirarel.utils.SpringUtilities;
import org.prirarel.windows.GSteamRapidGift;

public class ConditionPanel extends JPanel {

    private JComboBox namesComboBox = new JComboBox();
    private JComboBox groupsComboBox = new JComboBox();
    private final JLabel nameJL = new JLabel();
    private final JLabel minContributionsJL = new JLabel();
    private final JLabel timeLeftJL = new JLabel();
    private final JLabel maxEntriesJL = new JLabel();
    private final JLabel minValueJL = new JLabel();
    private final JLabel minUserPointsCanLeftJL = new JLabel();
    private MyJTextField maxEntriesTF = new MyJTextField();
    private MyJTextField minValueTF = new MyJTextField();
    private MyJTextField minUserPointsCanLeftTF = new MyJTextField();
    private MyJTextField timeLeftTF = new MyJTextField();
    private final JLabel groupJL = new JLabel();
    private JSlider minContributionJS;
    private final JButton insertBT = new JButton();
    private final Dictionary dictionary = LocaleLanguage.getDictionary();
    private final GSteamRapidGift rapidGift; //windows parent

    public ConditionPanel(final GSteamRapidGift rapidGift, final RapidGiftsController controller) {

        this.rapidGift = rapidGift;
        // The range runs from 0 to controller.getContributions() and starts at 0.
        minContributionJS = new JSlider(JSlider.HORIZONTAL, 0, controller.getContributions(), 0);

        setLayout(new SpringLayout());

        nameJL.setText(dictionary.nameCondition);

        // The combo models take the controller's arrays as given; the insert listener sends index
        // 0 of each box to Filter as null.
        namesComboBox.setModel(new DefaultComboBoxModel(controller.getGameNames()));
        nameJL.setLabelFor(namesComboBox);

        add(nameJL);
        add(namesComboBox);

        groupJL.setText(dictionary.groupCondition);
        groupsComboBox.setModel(new DefaultComboBoxModel(controller.getGroups()));
        groupJL.setLabelFor(groupsComboBox);

        add(groupJL);
        add(groupsComboBox);

        minContributionsJL.setText(dictionary.minContributionCondition);

        // Tick and label spacing of 1 paints a label at every integer from 0 to the contribution
        // total, e.g. 0, 1, 2, 3 for a total of 3.
        minContributionJS.setMinorTickSpacing(1);
        minContributionJS.setMajorTickSpacing(1);
        minContributionJS.setPaintTicks(true);
        minContributionJS.setPaintLabels(true);

        minContributionsJL.setLabelFor(minContributionJS);
        add(minContributionsJL);
        add(minContributionJS);

        timeLeftJL.setText(dictionary.timeLeftCondition);
        timeLeftJL.setLabelFor(timeLeftTF);

        add(timeLeftJL);
        add(timeLeftTF);

        minValueJL.setText(dictionary.minValueCondition);

        minValueJL.setLabelFor(minValueTF);
        add(minValueJL);
        add(minValueTF);

        maxEntriesJL.setText(dictionary.maxEntriesCondition);
        maxEntriesJL.setLabelFor(maxEntriesTF);

        add(maxEntriesJL);
        add(maxEntriesTF);

        minUserPointsCanLeftJL.setText(dictionary.limitUserPointToEntry);
        minUserPointsCanLeftJL.setLabelFor(minUserPointsCanLeftTF);

        add(minUserPointsCanLeftJL, JLayeredPane.DEFAULT_LAYER);
        add(minUserPointsCanLeftTF);

        insertBT.setText("A\u00f1adir");
        insertBT.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads each control at click time. Index 0 of either combo box becomes null
                // instead of its text. The time field is multiplied by 60, so 90 becomes 5400,
                // which FilterPanel shows as 1.5 h. The controller's current contribution total
                // and point amount are stored next to the chosen limits. Integer.parseInt needs
                // digits in every text field, and clearFields seeds each one with "0".
                Filter filter = new Filter(
                        !(namesComboBox.getSelectedIndex() == 0) ? (String) namesComboBox.getSelectedItem() : null,
                        Integer.parseInt(timeLeftTF.getText()) * 60,
                        minContributionJS.getValue(),
                        controller.getContributions(),
                        Integer.parseInt(minUserPointsCanLeftTF.getText()),
                        controller.getAmountPoints(),
                        Integer.parseInt(maxEntriesTF.getText()),
                        !(groupsComboBox.getSelectedIndex() == 0) ? (String) groupsComboBox.getSelectedItem() : null,
                        Integer.parseInt(minValueTF.getText())
                );

                // The filter goes to the controller and then to the window's table; FilterPanel's
                // row actions address both by the same index.
                controller.addFilter(filter);

                rapidGift.addFilterToTable(filter);
                // Resetting after each insert lets the still-open dialog take another filter at
                // once.
                clearFields();
            }
        });

        // An empty label fills the left cell of the last row, so the button sits in the right
        // column.
        JLabel aux = new JLabel();
        aux.setLabelFor(insertBT);

        // The grid below needs exactly 8 × 2 = 16 children: seven label and control pairs plus
        // this pair, in add order. Adding or removing a pair means changing the row count.
        add(aux);
        add(insertBT);

        //Lay out the panel.
        SpringUtilities.makeCompactGrid(this,
                8, 2, //rows, cols
                6, 6, //initX, initY
                6, 6); //xPad, yPad

    }

    /**
     * Restores the defaults: the text fields to "0", the slider to 0 and both combo boxes to their
     * first entry, which the insert listener maps to null.
     */
    private void clearFields() {
        minUserPointsCanLeftTF.setText("0");
        maxEntriesTF.setText("0");
        timeLeftTF.setText("0");
        minContributionJS.setValue(0);
        namesComboBox.setSelectedIndex(0);
        groupsComboBox.setSelectedIndex(0);
        minValueTF.setText("0");
    }

    public void showPanel() {

        clearFields();

        // The empty options array shows no buttons, so filters are added only through the panel's
        // own button. PLAIN_MESSAGE shows no icon.
        JOptionPane.showOptionDialog(rapidGift.mainPanel, this, "A\u00f1adir condici\u00f3n", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[]{}, null);

    }

    /**
     * Selects its whole content on mouse release, so a click followed by typing replaces the
     * value. It consumes every typed key whose character is not a digit, and a consumed keyTyped
     * event inserts nothing, so typing '-' or '.' has no effect.
     */
    private class MyJTextField extends JTextField {

        public MyJTextField() {

            super();

            this.setAlignmentX(1f);

            addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    ((JTextField) e.getComponent()).selectAll();
                }

            });

            addKeyListener(new KeyAdapter() {

                @Override
                public void keyTyped(KeyEvent e) {

                    if (!Character.isDigit(e.getKeyChar())) {
                        e.consume();
                    }
                }

            });

        }

    }

}
