/*
 * Main window of the program. Splash's worker constructs it, hands it a controller through
 * setController and later calls init, which builds the panels and menu bar, lays them out and
 * shows the window. The static rapidGift field holds the initialized window for the listeners and
 * the static showConfirmDialog. Closing asks for confirmation, and minimizing moves the window to
 * a system tray icon through MyTrayIcon. The other public methods either set the username and
 * points labels or forward to a panel or to the controller.
 */
package org.prirarel.windows;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.brilera.RapidGiftsController;
import org.model.entity.Filter;
import org.model.entity.Giveaway;
import org.prirarel.components.ConditionPanel;
import org.prirarel.components.ConsolePanel;
import org.prirarel.components.FilterPanel;
import org.prirarel.components.GiveawayPanel;
import org.prirarel.components.MenuBar;
import org.prirarel.languages.Dictionary;
import org.prirarel.languages.LocaleLanguage;

public class GSteamRapidGift extends JFrame {

    public static boolean showConfirmDialog(Object get) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A new tray icon is created each time the window is minimized. Returns true once it is in
     * the tray.
     */
    private class MyTrayIcon {

        public boolean createSystemTrayIcon(final JFrame frame) {

            if (SystemTray.isSupported()) {
                final SystemTray tray = SystemTray.getSystemTray();
                Image image = new ImageIcon(getClass().getResource("/org/images/icon.jpg")).getImage();
                PopupMenu popup = new PopupMenu();
                final TrayIcon trayIcon = new TrayIcon(image, "SteamRapidGift", popup);

                MenuItem menuExit = new MenuItem("Quit");
                menuExit.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Quit ends the JVM at once with status 0, without the confirmation that
                        // closing the window asks for.
                        System.exit(0);
                    }
                });
                MenuItem show = new MenuItem("Show");
                show.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        frame.setVisible(true);
                        frame.toFront();
                        frame.repaint();
                        // Show removes the icon it came from, so each minimize adds one icon and
                        // restoring takes it away again.
                        tray.remove(trayIcon);
                    }
                });
                popup.add(show);
                popup.add(menuExit);
                // Auto-size scales the icon image to whatever size the platform's tray slot has.
                trayIcon.setImageAutoSize(true);
                try {
                    tray.add(trayIcon);
                    return true;
                } catch (AWTException e) {
                    // On failure the method falls through to return false, and the caller then
                    // leaves the window visible.
                    System.err.println("TrayIcon could not be added.");
                }

            }
            return false;
        }
    }

    /**
     * Loaded once when the class is initialized, so the labels created by the field initializers
     * below already get their texts.
     */
    private static final Dictionary dictionary = LocaleLanguage.getDictionary();
    public JPanel mainPanel = new JPanel(new GridBagLayout());
    private javax.swing.JPanel jBlackListPane;
    private final javax.swing.JLabel logJL = new javax.swing.JLabel(dictionary.logTitle);
    private MenuBar jMenuBar1;
    private final javax.swing.JLabel enteredGiveaways = new JLabel(dictionary.participatedTitle);

    public GiveawayPanel giveawayPanel;
    public ConditionPanel conditionPanel;
    public final javax.swing.JLabel userPointsAmount = new javax.swing.JLabel();
    public final JLabel username = new javax.swing.JLabel();
    private ConsolePanel consolePanel;
    private FilterPanel filterPanel;

    private RapidGiftsController controller;
    /**
     * Set by init to this window. The close and minimize listeners and the static
     * showConfirmDialog reach the window through it, so it is null until init has run.
     */
    private static GSteamRapidGift rapidGift;

    /**
     * Only titles and sizes the frame. The panels are built later in init because they need the
     * controller, which is supplied after construction.
     */
    public GSteamRapidGift() {
        setTitle(dictionary.title + " " + dictionary.version);
        setIconImage(new ImageIcon(getClass().getResource("/org/images/icon.jpg")).getImage());
        setLocationRelativeTo(getOwner());
        setPreferredSize(new Dimension(1000, 700));
        pack();
        setExtendedState(MAXIMIZED_BOTH);
    }

    public void setController(RapidGiftsController controller) {
        this.controller = controller;
    }

    /**
     * Must run after setController, because ConditionPanel, FilterPanel and MenuBar receive the
     * controller here. Any exception is only logged, so a failure before setVisible leaves the
     * window hidden.
     */
    public void init() {
        try {
            // Assigned first so that the panels constructed below receive this window through it.
            rapidGift = this;
            setOnCloseAction();
            conditionPanel = new ConditionPanel(rapidGift, controller);
            filterPanel = new FilterPanel(rapidGift, controller);
            giveawayPanel = new GiveawayPanel(rapidGift);
            consolePanel = new ConsolePanel();
            jMenuBar1 = new MenuBar(this, controller);
            this.setJMenuBar(jMenuBar1);
            setPanels();
            rapidGift.setVisible(true);
        } catch (Exception ex) {
            Logger.getLogger(GSteamRapidGift.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void setOnCloseAction() {
        // With DO_NOTHING_ON_CLOSE the listener below decides whether to close, so the window
        // stays open when the user answers No.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The dialog has no parent, so it appears centered on the screen.
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, dictionary.exitConfirmMessage, dictionary.exitConfirmTitle, JOptionPane.YES_NO_OPTION)) {
                    rapidGift.dispose();
                    // Ends the process with status 1 after the window is disposed.
                    System.exit(1);
                }
            }

            @Override
            public void windowIconified(WindowEvent e) {
                // Only a window with an icon in the tray is hidden; without a tray it stays
                // minimized. With one, the state goes back to NORMAL first, before the icon is
                // made and the window hidden, so Show later brings back a restored window, not
                // an iconified one.
                if (SystemTray.isSupported()) {
                    rapidGift.setState(Frame.NORMAL);
                }
                MyTrayIcon trayIcon = new MyTrayIcon();
                if (trayIcon.createSystemTrayIcon(rapidGift)) {
                    GSteamRapidGift.this.setVisible(false);
                }
            }

        });
    }

    public void addFilterToTable(Filter filter) {
        filterPanel.addFilterToTable(filter);
    }

    /**
     * Shows the amount in parentheses with a P suffix; for example, 250 becomes (250P).
     */
    public void setUserPointsAmount(int amount) {
        userPointsAmount.setText("(" + amount + "P)");

    }

    /**
     * Appends one trailing space. Both setters only change labels created with the object, so they
     * work even before init.
     */
    public void setUsername(String name) {
        username.setText(name + " ");

    }

    public void updateEnteredGiveaways(LinkedList<Giveaway> giveaways) {
        giveawayPanel.updateEnteredGiveaways(giveaways);
    }

    /**
     * Delegates to the controller. GiveawayPanel is built with this window but not with the
     * controller.
     */
    public void removeGiveaway(Giveaway giveaway) {
        controller.removeGiveaway(giveaway);
    }

    /**
     * Row 0 holds the heading, and row 1 holds the giveaway panel, which takes the extra height
     * through weighty 1 and ipady 400. Column 1 holds the console heading and the console beside
     * them. Row 2 holds the filter panel.
     */
    private void setPanels() {
        GridBagConstraints c = new GridBagConstraints();
        c.ipady = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        enteredGiveaways.setPreferredSize(new Dimension(370, 30));
        mainPanel.add(enteredGiveaways, c);

        c.ipady = 400;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(giveawayPanel, c);

        c.ipady = 0;
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Both columns have weightx 1, so extra width is split evenly between the giveaway column
        // and the console column.
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(logJL, c);

        c.ipady = 0;
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(consolePanel, c);

        // One constraints object is reused and only the fields set here change, so fill is still
        // BOTH from the block above.
        c.ipady = 180;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        // ipady 180 pads the filter row beyond the 180 preferred height set here, and weighty 0
        // keeps it from taking any extra height.
        filterPanel.setPreferredSize(new Dimension(1000, 180));
        filterPanel.setSize(new Dimension(1000, 180));
        mainPanel.add(filterPanel, c);

        // The frame was packed in the constructor before any panel existed, so its size comes from
        // the 1000 by 700 preferred size and the maximized state, not from these panels.
        add(mainPanel);
    }

    /**
     * Needs both setController and init to have run, since controller and giveawayPanel are null
     * before then.
     */
    public void start() {
        controller.startUser();
        giveawayPanel.init();
    }

    /**
     * Package-private so that Splash, in the same package, can call it once loading is done.
     */
    void checkUpdates() {
        controller.checkUpdates();
    }

    /**
     * Returns true only for Yes. No, or closing the dialog, gives false. Before
     * init, rapidGift is null and the dialog is centered on the screen.
     */
    public static boolean showConfirmDialog(Object message, String title) {
        // With rapidGift as the parent, the dialog is centered on the main window once init has
        // run.
        int option = JOptionPane.showConfirmDialog(rapidGift, message, title, JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }
}
