/*
 * Drives the program end to end through its Swing windows and its controller. Each test starts
 * from StandIn.restart, then calls the program's parts in the order its start-up uses. Dialogs are
 * answered with Ui.answer from the test thread, while the code that shows them runs on another
 * thread or goes through invokeLater, because a modal dialog would otherwise block the caller.
 * Results are read back from table rows, the saved files under filters, the console text and pages
 * fetched through StandIn.page. Some tests swap System.out or System.err, and closeWindows puts
 * both back after every test.
 */
package org.brilera;

import com.google.gson.Gson;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.model.HTMLParser;
import org.model.SteamRapidGift;
import org.model.conn.Connection;
import org.model.entity.Filter;
import org.model.entity.Globals;
import org.model.reports.ConsoleReport;
import org.prirarel.components.ConditionPanel;
import org.prirarel.components.ConsolePanel;
import org.prirarel.components.FilterPanel;
import org.prirarel.components.GraphicGiveaway;
import org.prirarel.components.Login;
import org.prirarel.languages.Dictionary;
import org.prirarel.languages.LocaleLanguage;
import org.prirarel.windows.GSteamRapidGift;
import org.prirarel.windows.Splash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test for each job of the program, run against the stand-in.
 */
class JobsTest {

    /**
     * Captured when the class loads so that closeWindows can restore the streams replaced by
     * failedRoundWaitsLikeAnyOther and consoleReportPrintsVarsAndTrace.
     */
    private static final PrintStream OUT = System.out;
    private static final PrintStream ERR = System.err;
    private final Dictionary dictionary = LocaleLanguage.getDictionary();
    private GSteamRapidGift window;
    private RapidGiftsController controller;
    /**
     * The SteamRapidGift thread that the play button starts, found by enterWithAnyFilter so tests
     * can interrupt it and cut its sleep short.
     */
    private Thread worker;

    @BeforeEach
    void startStandIn() throws Exception {
        // Besides restarting the site process, this empties the cookie, filters and images
        // folders, so no test sees files or entries left by another.
        StandIn.restart();
        // Swing starts on its own thread before any test thread opens a dialog.
        SwingUtilities.invokeAndWait(JOptionPane::getRootFrame);
    }

    @AfterEach
    void closeWindows() {
        if (window != null) {
            // Once hidden, the window no longer counts as showing, so Ui.find in later tests skips
            // it.
            window.setVisible(false);
        }
        System.setOut(OUT);
        System.setErr(ERR);
    }

    /**
     * Joins the program's parts as Splash does once the user is signed in. Each test leaves its
     * worker in its 50-minute sleep: suspending it anywhere else may hold a lock for good.
     */
    private void openMainWindow() throws Exception {
        // The controller takes the window before setController links them back. The init and
        // update calls run on the test thread, and window.init runs through invokeAndWait, so the
        // panels exist when this returns.
        window = new GSteamRapidGift();
        controller = new RapidGiftsController(window);
        window.setController(controller);
        controller.initUserInfo();
        controller.initGetFormKeyAndFilterOption();
        controller.initGetGameNames();
        controller.initReadFilters();
        controller.initGetGroupsNames();
        controller.updateUsername();
        controller.updatePointsAmount();
        SwingUtilities.invokeAndWait(window::init);
    }

    /**
     * String.valueOf turns every cell, numbers and nulls included, into text for list comparison.
     */
    private List<String> rows(JTable table, int column) {
        List<String> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(String.valueOf(table.getValueAt(row, column)));
        }
        return values;
    }

    /**
     * Reads the JSON saved for the filter at that table position. Index 0 matches the first row,
     * as the move test below shows.
     */
    private Filter savedFilter(int index) throws Exception {
        try (FileReader reader = new FileReader("filters/filter" + index)) {
            return new Gson().fromJson(reader, Filter.class);
        }
    }

    private String console() {
        // The first JTextPane found in the window is taken as the console.
        return Ui.find(window, JTextPane.class, pane -> true).getText();
    }

    private static int count(String text, String part) {
        // Pattern.quote makes part literal. The -1 limit keeps trailing empty pieces, so pieces
        // minus one counts occurrences even at the end: "a,b," split on "," gives three pieces, so
        // the count is 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Adds a filter that takes any giveaway, presses play and waits for the first round of entries. */
    private void enterWithAnyFilter() throws Exception {
        openMainWindow();
        // Null name and group and zero limits leave each check off, as MyMapTest shows for a
        // filter built the same way.
        Filter any = new Filter(null, 0, 0, 3, 0, 300, 0, null, 0);
        controller.addFilter(any);
        window.addFilterToTable(any);
        JToggleButton play = Ui.find(window, JToggleButton.class, button -> true);
        // The threads alive before the click are recorded so that the new SteamRapidGift thread
        // started by play can be told apart from any earlier one.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SwingUtilities.invokeAndWait(play::doClick);
        worker = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof SteamRapidGift && !before.contains(thread)).findFirst().orElseThrow();
        // Waits until the console names the giveaway that
        // workerEntersMatchingGiveawaysInOrderAndPauses expects last. The sleep then gives the
        // worker time to finish the round and reach its sleep.
        Ui.waitFor(() -> console().contains("giveaway/StdV3"));
        Thread.sleep(3000);
    }

    @Test
    void startShowsTheMainWindowWithUserAndPanels() throws Exception {
        new File("cookie").mkdir();
        Files.writeString(Path.of("cookie/cookie"), StandIn.SESSION + "\n");
        // With Globals.cookie cleared, the only session available is the one in the cookie file
        // written above.
        Globals.cookie = null;
        Splash.main();
        // Start-up shows two dialogs in turn: the filter prompt, answered Yes, and the update
        // offer, answered No.
        assertTrue(Ui.answer(JOptionPane.YES_OPTION, null).toString().contains("activar los filtros"));
        assertEquals(dictionary.updateVersionMessage, Ui.answer(JOptionPane.NO_OPTION, null));
        // Splash.main opens the main window by itself, so the test polls until a GSteamRapidGift
        // is showing.
        window = Ui.waitFor(() -> Ui.find(GSteamRapidGift.class, frame -> true));
        assertEquals("SteamRapidGift 1.3.5", window.getTitle());
        // The trailing space is part of the user name label's text.
        assertEquals("lucky_tester ", window.username.getText());
        assertEquals("(300P)", window.userPointsAmount.getText());
        for (String heading : new String[]{"Sorteos", "Consola"}) {
            assertNotNull(Ui.find(window, JLabel.class, label -> heading.equals(label.getText())));
        }
        assertNotNull(Ui.find(window, ConsolePanel.class, panel -> panel.isShowing()));
        assertNotNull(Ui.find(window, FilterPanel.class, panel -> panel.isShowing()));
    }

    @Test
    void loginAsksUntilTheSiteAcceptsTheCookie() throws Exception {
        new File("cookie").mkdir();
        // The stale cookie makes the first prompt appear. A wrong value brings the invalid-cookie
        // message, and only SESSION lets doLogin end and write it to the cookie file.
        Files.writeString(Path.of("cookie/cookie"), "stale\n");
        Globals.cookie = null;
        Thread login = new Thread(Login::doLogin);
        login.start();
        Ui.answer(JOptionPane.OK_OPTION, "wrong");
        assertEquals(dictionary.invalidCookie, Ui.answer(JOptionPane.OK_OPTION, null));
        Ui.answer(JOptionPane.OK_OPTION, StandIn.SESSION);
        // The timed join keeps a stuck login from hanging the test, and isAlive then reports it.
        login.join(20000);
        assertFalse(login.isAlive());
        assertEquals(StandIn.SESSION, Files.readString(Path.of("cookie/cookie")).trim());
    }

    @Test
    void filterPromptTurnsTheAccountFiltersOn() throws Exception {
        // No window is needed: the controller is built with null, and only the form key is fetched
        // before the prompt.
        controller = new RapidGiftsController(null);
        controller.initGetFormKeyAndFilterOption();
        // The prompt runs on its own thread because it blocks on a modal dialog until Ui.answer
        // presses Yes.
        Thread prompt = new Thread(() -> {
            try {
                controller.initActivateFilterInSteamGifts();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        prompt.start();
        Ui.answer(JOptionPane.YES_OPTION, null);
        prompt.join(20000);
        // After Yes, the settings page shows three giveaway filters set to 1, additional games set
        // to 0 and the option with value 1 selected.
        String settings = StandIn.page("https://www.steamgifts.com/account/settings/giveaways");
        for (String name : new String[]{"exist_in_account", "missing_base_game", "level"}) {
            assertTrue(settings.contains("name=\"filter_giveaways_" + name + "\" value=\"1\""), name);
        }
        assertTrue(settings.contains("name=\"filter_giveaways_additional_games\" value=\"0\""));
        assertTrue(settings.contains("<option selected=\"selected\" value=\"1\">"));
    }

    @Test
    void addingAConditionAddsARowAndItsFile() throws Exception {
        openMainWindow();
        // Fields are found through their labels' dictionary texts, so changing those texts changes
        // what this form finds.
        ConditionForm form = new ConditionForm(window.conditionPanel);
        form.combo(dictionary.nameCondition).setSelectedItem("Portal 2");
        form.combo(dictionary.groupCondition).setSelectedItem("Rapid Gifters");
        // Time left is typed in minutes: 100 becomes 6000 seconds in the saved filter and shows as
        // 1.66 h in the table.
        form.field(dictionary.timeLeftCondition).setText("100");
        form.field(dictionary.minValueCondition).setText("10");
        form.field(dictionary.maxEntriesCondition).setText("50");
        form.field(dictionary.limitUserPointToEntry).setText("5");
        // The click runs on the Swing thread and is waited for, so the row and file exist before
        // the assertions read them.
        SwingUtilities.invokeAndWait(form.add::doClick);

        JTable table = Ui.find(window, JTable.class, t -> true);
        assertEquals(1, table.getRowCount());
        List<String> cells = new ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            cells.add(String.valueOf(table.getValueAt(0, column)));
        }
        assertEquals(List.of("Portal 2", "10", "0", "5", "1.66 h", "50", "Rapid Gifters"), cells);
        Filter saved = savedFilter(0);
        assertEquals("Portal 2", saved.getName());
        assertEquals(6000, saved.getLeftTime());
        assertEquals("Rapid Gifters", saved.getGroup());

        form.field(dictionary.timeLeftCondition).setText("");
        // An empty time field makes the click throw on the Swing thread, and invokeAndWait wraps
        // that in InvocationTargetException. No row is added and no second file is written.
        assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(form.add::doClick));
        assertEquals(1, table.getRowCount());
        assertFalse(new File("filters/filter1").exists());
    }

    @Test
    void rowMenuMovesAndDeletesFilters() throws Exception {
        openMainWindow();
        for (String name : new String[]{"Portal 2", "Terraria", "Celeste"}) {
            Filter filter = new Filter(name, 0, 0, 3, 0, 300, 0, null, 0);
            // Both calls are needed, as in enterWithAnyFilter: addFilter on the controller and
            // addFilterToTable on the window.
            controller.addFilter(filter);
            window.addFilterToTable(filter);
        }
        JTable table = Ui.find(window, JTable.class, t -> true);
        // Moving row 0 down swaps it with row 1 both in the table and in files filter0 and
        // filter1.
        rowMenu(table, 0, "Bajar");
        assertEquals(List.of("Terraria", "Portal 2", "Celeste"), rows(table, 0));
        assertEquals("Terraria", savedFilter(0).getName());
        assertEquals("Portal 2", savedFilter(1).getName());

        // Deleting row 1 shifts the later files down, so filter1 now holds the last filter and
        // filter2 is gone.
        rowMenu(table, 1, "Eliminar");
        assertEquals(List.of("Terraria", "Celeste"), rows(table, 0));
        assertEquals("Celeste", savedFilter(1).getName());
        assertFalse(new File("filters/filter2").exists());
    }

    /** Right-clicks a row (the press is the popup trigger on X11) and picks an item of its menu. */
    private void rowMenu(JTable table, int row, String item) throws Exception {
        // The press lands 5 pixels inside the cell so the table maps it to that row.
        Rectangle cell = table.getCellRect(row, 0, true);
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3)));
        // The item is searched in every showing window, because the popup is looked for outside
        // the main window's own tree as well.
        JMenuItem menuItem = Ui.waitFor(() -> Ui.find(JMenuItem.class, i -> item.equals(i.getText()) && i.isShowing()));
        SwingUtilities.invokeAndWait(menuItem::doClick);
    }

    @Test
    void savedFiltersComeBackInTheirOrder() throws Exception {
        new File("filters").mkdir();
        // Eleven files, filter0 to filter10, show that reading goes by number. In name order,
        // filter10 would sort before filter2.
        for (int i = 0; i <= 10; i++) {
            try (FileWriter writer = new FileWriter("filters/filter" + i)) {
                writer.write(new Gson().toJson(new Filter("Game " + i, 0, 0, 3, 0, 300, 0, null, 0)));
            }
        }
        openMainWindow();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            expected.add("Game " + i);
        }
        assertEquals(expected, rows(Ui.find(window, JTable.class, t -> true), 0));
        // The controller's list also ends with the last number, not only the table.
        assertEquals("Game 10", controller.getFilters().getLast().getName());
    }

    @Test
    void workerEntersMatchingGiveawaysInOrderAndPauses() throws Exception {
        enterWithAnyFilter();
        String text = console();
        List<String> entered = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.startsWith("Has entrado en el sorteo de ")) {
                // Split on slashes, the line gives the text with the scheme, an empty piece, the
                // host and giveaway, so the giveaway's code is piece 4.
                entered.add(line.split("/")[4]);
            }
        }
        // Lower contributor level first, then the better chance; the DLC lacks its base game.
        assertEquals(List.of("BnK9q", "Trr4x", "pRt2a", "StdV3"), entered);
        // The giveaway lacking its base game is reported with its url and not entered.
        assertTrue(text.contains("No tienes el juego base https://www.steamgifts.com/giveaway/CvG6k"));
        // Points fall from 300 to 230 over the four entries, and the window and the site's own
        // page agree.
        assertEquals("(230P)", window.userPointsAmount.getText());
        assertTrue(StandIn.page("https://www.steamgifts.com/").contains("<span class=\"nav__points\">230<"));
        assertTrue(StandIn.page(Globals.gameListUrl).contains("\"Stardew Valley\""));
        // Five cards show, one more than the entries made in this round.
        assertEquals(5, countGraphicGiveaways());

        // Paused, the worker starts no new round even when woken; resumed, it does.
        JToggleButton play = Ui.find(window, JToggleButton.class, button -> true);
        // The first click pauses. The interrupt wakes the worker from its sleep so the test can
        // check that the pause holds.
        SwingUtilities.invokeAndWait(play::doClick);
        worker.interrupt();
        Thread.sleep(1500);
        // The first round alone read three pages, so a count still at 3 shows that no new round
        // began.
        assertEquals(3, count(console(), "Extrayendo ofertas de la p\u00e1gina"));
        SwingUtilities.invokeAndWait(play::doClick);
        // Once resumed, a second round reads three more pages, making 6. The sleep lets it reach
        // its wait again before the test ends.
        Ui.waitFor(() -> count(console(), "Extrayendo ofertas de la p\u00e1gina") == 6);
        Thread.sleep(3000);
    }

    @Test
    void failedRoundWaitsLikeAnyOther() throws Exception {
        // Without a window each round fails once it has read the listing; the worker then sleeps.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An autoflushing stream keeps the captured text current while waitFor polls it.
        System.setOut(new PrintStream(out, true));
        controller = new RapidGiftsController(null);
        controller.initUserInfo();
        controller.initGetFormKeyAndFilterOption();
        controller.initGetGameNames();
        controller.startUser();
        Ui.waitFor(() -> out.toString().contains("Juegos actualizados"));
        Thread.sleep(3000);
        // Three page reads mean one round ran, and the worker then slept instead of starting again
        // at once.
        assertEquals(3, count(out.toString(), "Extrayendo ofertas"));
    }

    private int countGraphicGiveaways() {
        int count = 0;
        // Only direct children of the scroll pane's view are counted, and only those that are
        // GraphicGiveaway cards.
        for (Component c : ((Container) window.giveawayPanel.getViewport().getView()).getComponents()) {
            count += c instanceof GraphicGiveaway ? 1 : 0;
        }
        return count;
    }

    /** Presses the block button of the entered giveaway with this name and answers Yes. */
    private void block(String name) throws Exception {
        // The card is the first one holding a label whose text contains the name.
        GraphicGiveaway shown = Ui.find(window, GraphicGiveaway.class,
                g -> Ui.find(g, JLabel.class, l -> l.getText() != null && l.getText().contains(name)) != null);
        // The test picks the card's first JButton that is not its first JButton, which is its
        // second button in search order.
        JButton block = Ui.find(shown, JButton.class, b -> b != Ui.find(shown, JButton.class, first -> true));
        // invokeLater, not invokeAndWait, because the click opens a modal confirmation that only
        // Ui.answer on this thread can close.
        SwingUtilities.invokeLater(block::doClick);
        assertEquals(dictionary.confirmExitGiveaway, Ui.answer(JOptionPane.YES_OPTION, null));
    }

    @Test
    void blockButtonLeavesTheGiveawayForGood() throws Exception {
        // One more giveaway, which ends 45 seconds after the stand-in starts.
        Path data = Path.of("quick.tsv");
        Files.writeString(data, Files.readString(StandIn.DATA)
                + "giveaway\tQuick Game\tQck1g\t5\t1\t10\t0.75\t0\t-\t0\t0\n");
        // restart(data) leaves the folders alone and keeps the cookie that startStandIn already
        // set.
        StandIn.restart(data);
        // The end time is taken right after the restart, so the later sleep outlasts the added
        // giveaway.
        long ends = System.currentTimeMillis() + 45000;
        enterWithAnyFilter();
        block("Portal 2");
        // Leaving the first blocked giveaway returns 15 points, 230 to 245. The second returns 5
        // more, reaching 250.
        Ui.waitFor(() -> "(245P)".equals(window.userPointsAmount.getText()));
        block("Quick Game");
        Ui.waitFor(() -> "(250P)".equals(window.userPointsAmount.getText()));
        assertEquals(4, countGraphicGiveaways());
        // The site now lists the first blocked giveaway as not entered.
        assertFalse(HTMLParser.getGiveaways().get("Portal 2").getFirst().isParticipate());

        // Once Quick Game has ended, the next round leaves Portal 2 alone and enters Stardew Valley
        // again, left on the site meanwhile.
        new Connection(null).leaveGiveaway(HTMLParser.getGiveaways().get("Stardew Valley").getFirst(),
                ((SteamRapidGift) worker).getFormKey());
        // The leave just above, made with the worker's own form key, frees that entry for the next
        // round. The sleep then waits until the added giveaway has ended.
        Thread.sleep(Math.max(0, ends - System.currentTimeMillis()));
        // The interrupt wakes the worker for a new round.
        worker.interrupt();
        // A second appearance of that entry's path shows the new round entered it again.
        Ui.waitFor(() -> count(console(), "giveaway/StdV3/") == 2);
        int pages = count(console(), "Extrayendo ofertas de la p\u00e1gina");
        Thread.sleep(3000);
        // The blocked giveaway still appears only once, so the new round did not enter it again.
        assertEquals(1, count(console(), "giveaway/pRt2a/"));
        // The round ends in its sleep, without starting another.
        assertEquals(pages, count(console(), "Extrayendo ofertas de la p\u00e1gina"));
    }

    @Test
    void updateCheckOffersTheNewVersion() throws Exception {
        controller = new RapidGiftsController(null);
        // checkUpdates runs on its own thread because it waits on a modal dialog. Answering No
        // lets it return, and the timed join keeps the test from hanging.
        Thread check = new Thread(controller::checkUpdates);
        check.start();
        assertEquals(dictionary.updateVersionMessage, Ui.answer(JOptionPane.NO_OPTION, null));
        check.join(20000);
    }

    @Test
    void closeAsksBeforeEnding() throws Exception {
        openMainWindow();
        JMenuItem exit = window.getJMenuBar().getMenu(0).getItem(1);
        assertEquals("Salir", exit.getText());
        // invokeLater because the exit item waits on a modal confirmation. Answering No must leave
        // the window showing.
        SwingUtilities.invokeLater(exit::doClick);
        assertEquals(dictionary.exitConfirmMessage, Ui.answer(JOptionPane.NO_OPTION, null));
        assertTrue(window.isShowing());

        // Minimized, the window is hidden only when its icon went to a tray; Xvfb has none.
        SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ICONIFIED)));
        assertEquals(!SystemTray.isSupported(), window.isVisible());
    }

    @Test
    void consoleReportPrintsVarsAndTrace() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // An autoflushing stream lets err hold the whole report as soon as sendError returns.
        System.setErr(new PrintStream(err, true));
        ConsoleReport.sendError(new Exception("fallo"), "puntos=3");
        String text = err.toString();
        // Expected output: the variables, a blank line, the message, then frames prefixed by a tab
        // and "en", all with CRLF line breaks, up to this file's line number.
        assertTrue(text.startsWith("puntos=3\r\n\r\nfallo\r\n\ten org.brilera.JobsTest.consoleReportPrintsVarsAndTrace(JobsTest.java:"), text);
    }

    /** The fields of the condition form, found by their labels. */
    private static class ConditionForm {
        final ConditionPanel panel;
        final JButton add;

        ConditionForm(ConditionPanel panel) {
            this.panel = panel;
            // The add button is found by its text, so the form depends on that label.
            this.add = Ui.find(panel, JButton.class, b -> "A\u00f1adir".equals(b.getText()));
        }

        JTextField field(String label) {
            // The field is whatever its label points to through setLabelFor. A label that is
            // missing or points elsewhere gives a null or a ClassCastException here.
            return (JTextField) Ui.find(panel, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
        }

        JComboBox combo(String label) {
            return (JComboBox) Ui.find(panel, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
        }
    }
}
