/*
 * An empty scroll pane type, adding nothing to JScrollPane.
 */
package org.prirarel.components;

import javax.swing.JScrollPane;

public class WebBrowserPanel extends JScrollPane {
}
