/*
 * Searches showing windows depth-first for a component of a given type that passes a test, and
 * polls a supplier until it yields something. answer combines the two: it finds a JOptionPane,
 * reads its message, sets its value on the Swing thread and waits for it to close.
 */
package org.brilera;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Finds components and answers dialogs as a user would.
 */
public class Ui {

    public static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        // Polls 600 times at 50 ms apart, about 30 seconds, before failing.
        for (int i = 0; i < 600; i++) {
            T value = found.get();
            // Null and Boolean.FALSE both count as not yet found, so a supplier can return either
            // a component or a condition.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // fail throws, so nothing is ever returned here.
        return fail("Timed out");
    }

    /** Answers the dialog that is showing, typing input first where it asks for it; returns its message. */
    public static Object answer(Object value, String input) throws Exception {
        JOptionPane pane = waitFor(() -> find(JOptionPane.class, p -> true));
        // A dialog shown from a thread other than Swing's shows before that thread enters its modal
        // loop; closed before then, it leaves that thread blocked for good.
        Thread.sleep(300);
        // The message is read before answering, while the pane still holds it.
        Object message = pane.getMessage();
        SwingUtilities.invokeAndWait(() -> {
            if (input != null) {
                // The input value is set before the value, since setting the value closes the
                // dialog.
                pane.setInputValue(input);
            }
            pane.setValue(value);
        });
        // Returning only after the pane is gone keeps the next answer from finding this dialog
        // again.
        waitFor(() -> !pane.isShowing());
        return message;
    }

    /** A component that shows in any window. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        for (Window window : Window.getWindows()) {
            // Hidden windows are skipped, so closed dialogs and main windows hidden by earlier
            // tests are never searched.
            T found = window.isShowing() ? find(window, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        // The root is tested before its children, so the first match in depth-first order wins.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
