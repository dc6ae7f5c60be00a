/*
 * Builds the window's top bar: a file menu whose items open the condition panel or close the
 * window, a play toggle that starts or stops the user through the controller, and the window's
 * username and points labels pushed to the right. Those two labels are read and added here, so the
 * window must create them before this constructor runs.
 */
package org.prirarel.components;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import org.brilera.RapidGiftsController;
import org.prirarel.languages.Dictionary;
import org.prirarel.languages.LocaleLanguage;
import org.prirarel.windows.GSteamRapidGift;

/**
 *
 * BARRA DE MENÚ SUPERIOR, CLASE EXTENDIDA DESDE JMENUBAR CON TODOS SUS
 * COMPONENTES
 */
public class MenuBar extends JMenuBar {

  private final JMenu jMenu1 = new JMenu();
  private final JMenuItem jMenuItem1 = new JMenuItem();
  private final JMenuItem jMenuItem2 = new JMenuItem();
  private final JToggleButton startButton = new JToggleButton(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/play.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH)));
  private final Dictionary dictionary = LocaleLanguage.getDictionary();

  public MenuBar(GSteamRapidGift rapidGift, RapidGiftsController controller) {
    jMenu1.setText(dictionary.fileMenu);

    // Ctrl+A fires this item's listener even while the menu is closed.
    jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
    jMenuItem1.setText(dictionary.addConditionMenu);
    jMenuItem1.setIcon(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/add.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH)));
    jMenuItem1.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        rapidGift.conditionPanel.showPanel();
      }
    });
    jMenu1.add(jMenuItem1);

    jMenuItem2.setText(dictionary.exitMenu);
    jMenuItem2.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Sends a close event instead of disposing, so the window's own closing handling runs.
        rapidGift.dispatchEvent(new WindowEvent(rapidGift, WindowEvent.WINDOW_CLOSING));
      }
    });

    jMenu1.add(jMenuItem2);

    add(jMenu1);
    // Clicking the toggle leaves keyboard focus where it was.
    startButton.setFocusable(false);
    startButton.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        ButtonModel model = ((JToggleButton) e.getSource()).getModel();

        // ItemListener fires once a click, when the selection flips while the button is still
        // pressed. Requiring isPressed limits the action to a click, and selecting the button in
        // code never triggers it.
        if (model.isPressed() && model.isSelected()) {
          // When the controller has no live user, the window's start() is called; otherwise the
          // controller starts the existing user.
          if (!controller.isUserAlive()) {
            rapidGift.start();
          } else {
            controller.startUser();
          }
        } else if (model.isPressed() && !model.isSelected()) {
          // A click that clears the selection stops the user.
          controller.stopUser();
        }
      }
    });
    add(startButton);

    rapidGift.userPointsAmount.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    rapidGift.userPointsAmount.setAlignmentX(Component.RIGHT_ALIGNMENT);

    // The glue takes the free width, so the two labels added after it sit at the bar's right end.
    add(Box.createHorizontalGlue());
    add(rapidGift.username);
    add(rapidGift.userPointsAmount);
  }
}
