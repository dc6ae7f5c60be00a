/*
 * Uses Desktop only when it exists and supports BROWSE. Otherwise it starts an xdg-open process
 * and does not wait for it, so that process's exit status is never read.
 */
package org.model;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Abre una url en el navegador del escritorio. Where Desktop can't browse (Linux without GNOME)
 * the url goes to xdg-open.
 */
public class AbrirNavegador {

    public static void abrirNavegador(String url) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI.create(url));
        } else {
            new ProcessBuilder("xdg-open", url).start();
        }
    }
}
