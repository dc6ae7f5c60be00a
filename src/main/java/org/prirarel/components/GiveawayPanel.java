/*
 * Shows a vertical, scrollable list of GraphicGiveaway components for the given giveaways. init
 * shows a loading animation until the first list arrives. updateEnteredGiveaways stops the
 * scheduler of each GraphicGiveaway in the current panel, then builds a new panel and swaps it
 * into the viewport.
 */
package org.prirarel.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.model.entity.Giveaway;
import org.prirarel.windows.GSteamRapidGift;

public class GiveawayPanel extends JScrollPane {

    private JPanel panelEntered;
    private GSteamRapidGift rapidGift;
    public final JLabel loadingGif = new JLabel(new ImageIcon(getClass().getResource("/org/images/loading.gif")));

    public GiveawayPanel(GSteamRapidGift rapidGift) {
        this.rapidGift = rapidGift;

        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        setAutoscrolls(true);
        getVerticalScrollBar().setUnitIncrement(16);

    }

    public void updateEnteredGiveaways(LinkedList<Giveaway> giveaways) {
        
        if(panelEntered != null){
            for(Component graphicGiveaway : panelEntered.getComponents()){
                if(graphicGiveaway instanceof GraphicGiveaway){
                    ((GraphicGiveaway) graphicGiveaway).stopScheduler();
                }
            }
        }
        
        System.gc();
        
        // At least 10 grid rows keep each entry at a fixed share of the height: 3 giveaways still
        // get 10 rows, while 25 get 25.
        panelEntered = new JPanel(new GridLayout(giveaways.size() < 10 ?  10 : giveaways.size(), 1));

        for (int i = 0; i < giveaways.size(); i++) {

            GraphicGiveaway graphGiveaway = new GraphicGiveaway(giveaways.get(i), rapidGift);

            panelEntered.add(graphGiveaway);

        }
        
        // Allows 65 pixels per row at a width of 190, so 3 giveaways give 650 px and 25 give 1625
        // px.
        panelEntered.setPreferredSize(new Dimension(190 , 65 * (giveaways.size()  < 10 ?  10 : giveaways.size()) ));
        
        setViewportView(panelEntered);

    }

    public void init() {

        // This panel holds only the loading label, so the next update finds no GraphicGiveaway to
        // stop.
        panelEntered = new JPanel();
        panelEntered.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        panelEntered.setAlignmentY(JPanel.CENTER_ALIGNMENT);

        loadingGif.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        loadingGif.setAlignmentY(JLabel.CENTER_ALIGNMENT);
        
        panelEntered.add(loadingGif);
        setViewportView(panelEntered);

    }

  

   
}
