/*
 * Entry point of the program. main picks the Nimbus look and feel when it is installed and builds
 * this undecorated splash window on the event thread, and its constructor starts a SwingWorker.
 * The worker logs in, creates the main window and its controller, links the two, and runs the
 * controller's loading steps in order, moving the progress bar through updateProgress. When the
 * worker finishes, done shows the main window, disposes the splash and asks for an update check.
 * Any exception during loading shows an error, sends a report and ends the process.
 */
package org.prirarel.windows;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.brilera.RapidGiftsController;
import org.model.reports.MailReport;
import org.prirarel.components.Login;
import org.prirarel.languages.Dictionary;
import org.prirarel.languages.LocaleLanguage;

public class Splash extends JFrame {

    /**
     * Declared before info, whose initializer reads it, because instance field initializers run
     * top to bottom.
     */
    private Dictionary dictionary = LocaleLanguage.getDictionary();
    /**
     * Static so that the worker's done can dispose the splash; the constructor sets it and main
     * assigns the same instance again.
     */
    private static Splash splash;
    private JProgressBar pb = new JProgressBar();
    private JLabel info = new JLabel(dictionary.initLauncher);

    public Splash() throws HeadlessException {
        splash = this;
        setTitle(dictionary.title + " " + dictionary.version);
        setLocationRelativeTo(getOwner());
        // Must be set before the frame becomes displayable, that is, before setVisible or pack, or
        // Swing throws IllegalComponentStateException.
        setUndecorated(true);
        setIconImage(new ImageIcon(getClass().getResource("/org/images/icon.jpg")).getImage());
        JLabel logo = new JLabel(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/icon.jpg")).getImage().getScaledInstance(450, 300, java.awt.Image.SCALE_SMOOTH)));
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(logo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(pb, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 5, 0);
        info.setForeground(Color.white);
        panel.setBackground(Color.BLACK);
        panel.add(info, gbc);

        panel.setOpaque(true);

        add(panel);
        setVisible(true);
        setOpacity(1);
        pack();
        // Centering is repeated after pack because the first call ran while the frame had no size.
        // Only now is it centered with its real size.
        setLocationRelativeTo(getOwner());

        // The constructor runs on the event dispatch thread through main's invokeAndWait, while
        // doInBackground runs on a worker thread.
        Worker worker = new Worker();
        worker.execute();

    }

    private class Worker extends SwingWorker<Void, String> {

        private GSteamRapidGift steamRapidGift;
        private RapidGiftsController rapidGiftsController;

        @Override
        protected Void doInBackground() throws Exception {
            try {
                updateProgress(16, dictionary.splashLogin);
                Login.doLogin();
                updateProgress(32, dictionary.splashGetUserInfo);

                // The window and the controller need each other: the controller gets the window
                // through its constructor, and the window gets the controller before init.
                steamRapidGift = new GSteamRapidGift();
                rapidGiftsController = new RapidGiftsController(steamRapidGift);
                steamRapidGift.setController(rapidGiftsController);

                rapidGiftsController.initUserInfo();
                updateProgress(48, dictionary.splashGetFormKey);
                rapidGiftsController.initGetFormKeyAndFilterOption();
                updateProgress(64, dictionary.splashGetListGames);
                rapidGiftsController.initGetGameNames();
                updateProgress(80, dictionary.splashReadFilters);
                rapidGiftsController.initReadFilters();
                // Same value as the previous step, so the bar stays at 80 and only the text
                // changes.
                updateProgress(80, dictionary.splashActivateFilters);
                rapidGiftsController.initActivateFilterInSteamGifts();
                updateProgress(90, dictionary.splashGetGroupsNames);
                rapidGiftsController.initGetGroupsNames();

                updateProgress(100, dictionary.splashOpenSteamRapidGift);
                rapidGiftsController.updateUsername();

                rapidGiftsController.updatePointsAmount();

            } catch (Exception e) {
                // Any exception from any step ends here: a message, a mail report, then exit with
                // status -1.
                JOptionPane.showMessageDialog(null, dictionary.userInfoFailMessage);
                MailReport.sendMail(e, "");
                System.exit(-1);
            }

            return null;
        }

        @Override
        protected void done() {
            // done runs on the event dispatch thread after doInBackground returns. The main window
            // is shown before the splash is disposed, and the update check comes last.
            steamRapidGift.init();
            Splash.splash.dispose();
            steamRapidGift.checkUpdates();
        }

    }

    public static void main(String... args) {

        try {
            // When Nimbus is not installed the default look and feel stays. A failure while
            // setting it is reported by mail but does not stop startup.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            MailReport.sendMail(ex);
        }

        try {
            // Blocks main until the splash constructor, which starts the worker, has returned on
            // the event dispatch thread.
            EventQueue.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    splash = new Splash();

                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            Logger.getLogger(GSteamRapidGift.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void updateProgress(final int value, final String text) {
        // Called from the worker thread, so the bar and the label change on the event dispatch
        // thread.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                pb.setValue(value);
                info.setText(text);
            }
        });
    }

}
