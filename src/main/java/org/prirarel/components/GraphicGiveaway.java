package org.prirarel.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import org.model.AbrirNavegador;
import org.model.entity.Giveaway;
import org.prirarel.languages.LocaleLanguage;
import org.prirarel.windows.GSteamRapidGift;

/**
 *
 * Clase GraphicGiveaway que crea un componente gráfico para cada juego cada
 * juego encontrado
 *
 */
public class GraphicGiveaway extends JPanel {

  /**
   * ATRIBUTOS
   *
   * giveaway, juego almacenado en la información del giveaway
   *
   * name, nombre del juego
   *
   * go, botón para acceder al juego y participar en el Giveaway
   *
   * block, botón para descartar juego su visualización de la versión gráfica en
   * el panel de juegos. Permanece guardado
   *
   * image, imagena del juego encontrada en la portada de la web de SteamGifts
   *
   * time, tiempo restante para terminar el Giveaway para participar
   *
   * entries, número de participantes del Giveaway
   *
   * timer, timer para descontar los minutos al juego a fin de controlar el
   * tiempo que resta para terminar el Giveaway
   *
   * steamGiftAutoEntry, referencia a la ventana principal para poder usar este
   * componente gráfico dentro de la ventana principal de la aplicación
   *
   */
  private Giveaway giveaway;
  private JLabel name;
  private JButton go;
  private JButton block;
  private JLabel image;
  private JLabel time;
  private JLabel entries;
  /**
   * Each panel owns its own Timer and background thread, even when no countdown is scheduled, so
   * stopScheduler must be called when the panel is discarded.
   */
  private Timer timer = new Timer();
  public GSteamRapidGift steamGiftAutoEntry;

  /**
   * CONSTRUCTOR
   *
   * CREA LOS ELEMENTOS GRÁFICOS EN TAMAÑOS Y POSICIONES PREVISTOS Y DESEADOS
   *
   *
   * @param giveaway, juego que almacena la información del giveaway
   * @param steamGiftAutoEntry, referencia a la ventana principal
   */
  public GraphicGiveaway(Giveaway giveaway, GSteamRapidGift steamGiftAutoEntry) {
    this.giveaway = giveaway;
    this.steamGiftAutoEntry = steamGiftAutoEntry;

    setLayout(new GridBagLayout());

    // One constraints object is reused for every component, so any field not set again, such as
    // anchor or insets, carries over from the previous add.
    GridBagConstraints c = new GridBagConstraints();

    //Image
    image = new JLabel();
    // getCover may download the cover over the network the first time a name is seen, which blocks
    // construction until the download ends; the image is then scaled to 159x60.
    image.setIcon(new ImageIcon(new ImageIcon(getCover().getAbsolutePath()).getImage().getScaledInstance(159, 60, Image.SCALE_SMOOTH)));

    c.gridx = 0;
    c.gridy = 0;

    c.gridwidth = 1;
    c.gridheight = 2;

    c.weightx = 0.0;
    c.weighty = 0.0;

    c.fill = GridBagConstraints.BOTH;

    add(image, c);

    //Game name
    name = new JLabel();

    c.gridx = 1;
    c.gridy = 0;

    c.gridwidth = 2;
    c.gridheight = 1;

    c.weightx = 1;
    c.weighty = 0;

    c.insets = new Insets(0, 10, 0, 0);

    c.fill = GridBagConstraints.BOTH;

    name.setVerticalTextPosition(JLabel.TOP);
    // The copies suffix is shown only when copies is not 1, e.g. 3 copies at 10 points gives "Name
    // (3 copies) (10P)".
    name.setText("<html>  "
            + giveaway.getName()
            + (giveaway.getCopies() != 1 ? " (" + giveaway.getCopies() + " copies)" : "")
            + " (" + giveaway.getPoints() + "P)"
            + "</html>");

    add(name, c);

    //Button go
    go = new JButton(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/go.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH)));

    c.anchor = GridBagConstraints.FIRST_LINE_END;

    c.gridx = 3;
    c.gridy = 0;

    c.gridwidth = 1;
    c.gridheight = 1;

    c.weightx = 0;
    c.weighty = 0;

    // This resets the 10-pixel left inset set for the name, and the block button inherits this
    // zero inset.
    c.insets = new Insets(0, 0, 0, 0);

    c.fill = GridBagConstraints.NONE;

    add(go, c);

    //Button block
    block = new JButton(new ImageIcon(new ImageIcon(getClass().getResource("/org/images/block.png")).getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH)));

    c.anchor = GridBagConstraints.FIRST_LINE_END;

    c.gridx = 3;
    c.gridy = 1;

    c.gridwidth = 1;
    c.gridheight = 1;

    c.weightx = 0;
    c.weighty = 0;

    c.fill = GridBagConstraints.NONE;

    add(block, c);

    //Entries
    entries = new JLabel();

    c.anchor = GridBagConstraints.LINE_END;

    c.gridx = 1;
    c.gridy = 1;

    c.gridwidth = 1;
    c.gridheight = 1;

    c.weightx = 1;
    c.weighty = 0;

    c.insets = new Insets(0, 10, 0, 0);

    c.fill = GridBagConstraints.BOTH;

    entries.setVerticalTextPosition(JLabel.BOTTOM);
    entries.setText("<html>  " + giveaway.getEntries() + " entries" + "</html>");

    add(entries, c);

    //Time
    time = new JLabel();

    c.anchor = GridBagConstraints.LINE_END;

    c.gridx = 2;
    c.gridy = 1;

    c.gridwidth = 1;
    c.gridheight = 1;

    c.weightx = 1;
    c.weighty = 0;

    c.insets = new Insets(0, 0, 0, 10);

    // This replaces the inset assigned just above, so only the 10-pixel left padding applies to
    // the time label.
    c.insets = new Insets(0, 10, 0, 0);

    c.fill = GridBagConstraints.NONE;

    time.setVerticalTextPosition(JLabel.BOTTOM);
    time.setHorizontalTextPosition(JLabel.RIGHT);

    // setTime writes into the time label, so it must run after the label is created.
    setTime();

    add(time, c);

    /**
     * ACCIONES DE LOS ELEMENTOS GRÁFICOS
     *
     */
    //Action block  
    block.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (GSteamRapidGift.showConfirmDialog(LocaleLanguage.getDictionary().confirmExitGiveaway, LocaleLanguage.getDictionary().confirmExitGiveawayTitle)) {
          steamGiftAutoEntry.removeGiveaway(giveaway);
        }
      }
    });

    //Action go
    go.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          AbrirNavegador.abrirNavegador(giveaway.getUrl());
        } catch (IOException ex) {
          Logger.getLogger(GraphicGiveaway.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    });

    // The countdown runs only while the remaining time is shown in minutes (more than 60 and less
    // than 3600 seconds); longer giveaways keep their initial label.
    if (giveaway.getTimeLeft() < 3600 && giveaway.getTimeLeft() > 60) {
      TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {

          // Each tick subtracts one minute, and a remainder under 60 snaps to 0, e.g. 125 becomes
          // 65, then 5, then 0. At 0 nothing changes, although the timer keeps firing.
          if (giveaway.getTimeLeft() != 0 && giveaway.getTimeLeft() >= 60) {
            giveaway.setTimeLeft(giveaway.getTimeLeft() - 60);
          }

          if (giveaway.getTimeLeft() < 60 && giveaway.getTimeLeft() != 0) {
            giveaway.setTimeLeft(0);
          }

          // The label changes on the event dispatch thread, not on the timer's.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              setTime();
            }
          });

        }
      };

      // The first tick comes after one minute, then one follows every minute, until stopScheduler
      // cancels the timer.
      timer.scheduleAtFixedRate(timerTask, 60000, 60000);
    }

    setBorder(new EtchedBorder());
  }

  /**
   * GESTOR DE IMÁGENES
   *
   * CREA LA RUTA A LA IMAGEN SI ES LA PRIMERA VEZ QUE SE EJECUTA
   *
   * OBTIENE LA IMAGEN DE LA CONEXIÓN A INTERNET Y LA GUARDA EN LA RUTA RELATIVA
   * DE LA APP + /images
   *
   * @return fichero de la imagen del juego
   */
  private File getCover() {
    File folder = new File("images/");

    if (!folder.exists()) {
      folder.mkdir();
    }

    // Characters other than letters, digits, dot and dash become "_", e.g. "Half-Life: 2" maps to
    // "Half-Life__2.jpg". Names that differ only in such characters share one cached file.
    folder = new File("images/" + giveaway.getName().replaceAll("[^a-zA-Z0-9.-]", "_") + ".jpg");

    // A cover already on disk is reused and only missing covers are downloaded.
    if (!folder.exists()) {
      try {
        URL url = new URL(giveaway.getUrlImage());

        URLConnection urlCon = url.openConnection();
        // Both streams are closed however the copy ends.
        try (InputStream is = urlCon.getInputStream(); FileOutputStream fos = new FileOutputStream(folder)) {

          byte[] array = new byte[1000];
          int leido = is.read(array);
          // read returns -1 at end of stream, which ends the copy loop.
          while (leido > 0) {
            fos.write(array, 0, leido);
            leido = is.read(array);
          }
        }
      } catch (MalformedURLException ex) {
        Logger.getLogger(GraphicGiveaway.class.getName()).log(Level.SEVERE, null, ex);
      } catch (IOException ex) {
        Logger.getLogger(GraphicGiveaway.class.getName()).log(Level.SEVERE, null, ex);
        // A cover cut short is not kept, so the next panel downloads it again.
        folder.delete();
      }
    }
    // The path is returned even when the download failed.
    return folder;
  }

  /**
   * GESTOR DE ETIQUETA DE TIEMPO
   *
   * PARA CALCULAR O MINUTOS, HORAS, DÍAS, SEMANAS O MESES DEPENDIENDO DEL
   * MOMENTO EN EL QUE ÉSTA FUNCIÓN SEA REQUERIDA
   */
  private void setTime() {
    String date;
    int number;

    // Integer division truncates, e.g. 5400 seconds shows "1 hours". A month counts as 31 days,
    // as HTMLParser reads it, so 2678400 seconds shows "1 months".
    if (giveaway.getTimeLeft() < 3600) {
      date = " minutes";
      number = giveaway.getTimeLeft() / 60;
    } else if (giveaway.getTimeLeft() < 86400) {
      date = " hours";
      number = giveaway.getTimeLeft() / 60 / 60;
    } else if (giveaway.getTimeLeft() < 604800) {
      date = " days";
      number = giveaway.getTimeLeft() / 60 / 60 / 24;
    } else if (giveaway.getTimeLeft() < 2678400) {
      date = " weeks";
      number = giveaway.getTimeLeft() / 60 / 60 / 24 / 7;
    } else {
      date = " months";
      number = giveaway.getTimeLeft() / 60 / 60 / 24 / 31;
    }

    time.setText(number + date);
  }

  /**
   * MÉTODO PARA PARAR TIMER DEL SCHEDULER
   */
  public void stopScheduler() {
    // After cancel, no further ticks run and the timer cannot be scheduled again.
    if (timer != null) {
      timer.cancel();
    }
  }
}
