/*
 * Shows standard output and standard error in a scrollable, read-only text pane. Creating
 * JCustomTextPanel builds two OutputStreams over the pane's styled document. Each stores a
 * PrintStream wrapping itself in a static field, and the constructor then installs those
 * PrintStreams as System.out and System.err. Every byte written becomes one character appended to
 * the document: error text in red, output in the default style. Output scrolls to the bottom when
 * the view was already near it.
 */
package org.prirarel.components;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.model.entity.Globals;

public class ConsolePanel extends JScrollPane {

    private JPanel consolePanel;
    /**
     * Field initializers run after the JScrollPane constructor, so the vertical scroll bar already
     * exists when the text pane reads it.
     */
    private JTextPane textPane = new JCustomTextPanel(this);

    public ConsolePanel() {

        // Scrolls 16 pixels per wheel or arrow step.
        getVerticalScrollBar().setUnitIncrement(16);

        consolePanel = new JPanel();

        textPane.setEditable(false);

        consolePanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        // Weights of 1 with fill BOTH stretch the text pane over the whole panel.
        c.fill = GridBagConstraints.BOTH;
        consolePanel.add(textPane, c);

        setViewportView(consolePanel);

    }

    public static class JCustomTextPanel extends JTextPane {

        private class ErrStream extends OutputStream {

            private JScrollBar scrollBar;
            private StyledDocument doc;
            /**
             * Attribute set applied to every inserted error character; the constructor makes it
             * red.
             */
            SimpleAttributeSet keyWord = new SimpleAttributeSet();

            public ErrStream(StyledDocument doc, JScrollBar scrollBar) {

                this.doc = doc;
                this.scrollBar = scrollBar;
                // The ISO-8859-1 encoder replaces characters outside Latin-1 with '?', so such
                // characters appear as '?'.
                psErr = new PrintStream(this, false, StandardCharsets.ISO_8859_1);

                StyleConstants.setForeground(keyWord, Color.RED);

            }

            @Override
            public void write(int b) throws IOException {

                try {
                    // One character per byte: the stream encodes in ISO-8859-1, so the unsigned
                    // byte is the character itself.
                    doc.insertString(doc.getLength(), String.valueOf((char) (b & 0xFF)), keyWord);
                } catch (BadLocationException ex) {
                    Logger.getLogger(Globals.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        }

        private class OutStream extends OutputStream {

            private JScrollBar scrollBar;
            private StyledDocument doc;

            public OutStream(StyledDocument doc, JScrollBar scrollBar) {

                this.doc = doc;
                this.scrollBar = scrollBar;
                psOut = new PrintStream(this, false, StandardCharsets.ISO_8859_1);

            }

            @Override
            public void write(int b) throws IOException {

                try {
                    // Measured before the insert, so the choice reflects where the user was
                    // looking. With value 800, visible 200 and maximum 1050, 1050 <= 1100, so the
                    // view follows; with value 500 it stays put.
                    int lowest = scrollBar.getValue() + scrollBar.getVisibleAmount();
                    int maxVal = scrollBar.getMaximum();
                    // keep following the output only when the view is near the bottom
                    boolean move = maxVal <= lowest + 100;

                    doc.insertString(doc.getLength(), String.valueOf((char) (b & 0xFF)), null);

                    if (move) {
                        scrollBar.setValue(scrollBar.getMaximum());
                    }
                } catch (BadLocationException ex) {
                    Logger.getLogger(Globals.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        }

        /**
         * These are static, so each new JCustomTextPanel replaces the streams the previous one
         * set.
         */
        public static PrintStream psOut;
        public static PrintStream psErr;

        private final ErrStream errStream;
        private final OutStream outStream;

        public JCustomTextPanel(JScrollPane jScrollPane) {

            this.errStream = new ErrStream(this.getStyledDocument(), jScrollPane.getVerticalScrollBar());
            this.outStream = new OutStream(this.getStyledDocument(), jScrollPane.getVerticalScrollBar());

            // The two stream constructors above fill psErr and psOut. These calls must come after
            // them, or System.err and System.out would be set to null.
            System.setErr(this.psErr);
            System.setOut(this.psOut);

        }
    }

}
