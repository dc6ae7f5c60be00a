package org.prirarel.components;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.model.AbrirNavegador;
import org.model.conn.Connection;
import org.model.entity.Globals;
import org.model.reports.MailReport;
import org.prirarel.languages.LocaleLanguage;

/**
 *
 * CLASE PARA LOS TRABAJOS DE LOGUIN Y LA GESTIÓN DE SESIONES
 *
 */
public class Login extends JFrame {

  /**
   * MÉTODO PRINCIPAL PARA CONTROLAR LOGUIN DE LA APLICACIÓN
   *
   * CON PRESCENCIA O AUSENCIA DE LA COOKIE Y CON PRESCENCIA O AUSENCIA DEL
   * CUADRO DE DIÁLOGO INTRODUCIR COOKIE ANTE EL USUARIO FINAL
   *
   * VALIDACIÓN DE LA COOKIE ANTE LA ACTIVIDAD DE LA MISMA EN LA WEB DE
   * STEAMGIFTS DE FORMA INDEPENDIENTE DE LA COMPROBACIÓN DE COOKIE ALMACENADA
   * EN NUESTRO HOST O HARD LOCAL
   *
   */
  public static void doLogin() {
    boolean loged = true;

    if (!existCookie()) {
      loged = false;
    }

    // The site is checked only when a cookie file exists, so a missing file never costs a network
    // call.
    if (existCookie() && !isLoged()) {
      loged = false;
    }

    // The dialog repeats until the site accepts a cookie; cancelling it ends the program.
    while (!loged) {

      JLabel label = new JLabel(LocaleLanguage.getDictionary().loginMessage);
      label.setCursor(new Cursor(Cursor.HAND_CURSOR));
      label.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent evt) {
          try {
            AbrirNavegador.abrirNavegador("http://giveaway-helper.example/");
          } catch (IOException ex) {
            Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      });

      String cookie = JOptionPane.showInputDialog(
              null,
              label,
              LocaleLanguage.getDictionary().loginTitle,
              JOptionPane.INFORMATION_MESSAGE);

      // null means the dialog was cancelled or closed, not that the input was empty.
      if (cookie == null) {
        System.exit(-1);
      }

      // The value stays set even when the check below rejects it.
      Globals.cookie = cookie;

      if (!isLoged()) {
        JOptionPane.showMessageDialog(
                null,
                LocaleLanguage.getDictionary().invalidCookie,
                LocaleLanguage.getDictionary().loginTitle,
                JOptionPane.ERROR_MESSAGE);
      } else {
        // The cookie is persisted only after the site accepts it.
        writeCookie(cookie);
        loged = true;
      }
    }
  }

  /**
   * METODO SIMPLE Y CORTO PARA COMPROBAR LA ACTIVIDAD DE LA COOKIE, QUE DEBE
   * CONTENER LA FRASE MAGICA DE SESIÓN 'Logout' O LA CUENTA SE CONSIDERARÁ NO
   * VÁLIDA
   *
   * @return true si la sesión está activa
   */
  private static boolean isLoged() {
    Connection conn = new Connection("https://www.steamgifts.com/");

    String page = conn.getResponse();

    // A session counts as active only when the home page contains the text "Logout".
    return page.contains("Logout");
  }

  /**
   * ESCRITOR CONSTANTE Y LOCALMENTE DE LA COOKIE ACTIVA
   *
   *
   * @param input
   */
  private static void writeCookie(String input) {
    PrintWriter pw = null;
    try {
      File cookieFile = new File("cookie/");

      if (!cookieFile.exists()) {
        cookieFile.mkdir();
      }

      cookieFile = new File("cookie/cookie");

      // FileWriter replaces any previous content, so the file holds a single cookie line.
      pw = new PrintWriter(new FileWriter(cookieFile));

      pw.println(input);

    } catch (IOException ex) {
      // A write failure is only reported, and the caller still treats the login as done.
      MailReport.sendMail(ex);
    } finally {
      if (pw != null) {
        pw.close();
      }
    }

  }

  /**
   * MÉTODO COMPROBADOR DE EXISTENCIA DEL FICHERO COOKIE EN EL HOST LOCAL
   *
   * @return true si existe el fichero de la cookie
   */
  private static boolean existCookie() {
    File cookieFile = new File("cookie/cookie");

    return cookieFile.exists();
  }
}
