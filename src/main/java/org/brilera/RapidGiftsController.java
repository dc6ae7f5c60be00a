package org.brilera;

import java.util.Collections;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.model.SteamRapidGift;
import org.model.entity.Filter;
import org.model.entity.Giveaway;
import org.prirarel.windows.GSteamRapidGift;

public class RapidGiftsController {
    private SteamRapidGift steamRapidGift;
    private GSteamRapidGift graphic;
    private boolean isUserAlive;
    
    /**
     * Constructor
     * @param graphic 
     */
    public RapidGiftsController(GSteamRapidGift graphic) {
        // An exception from the SteamRapidGift constructor is logged and not rethrown, so
        // steamRapidGift stays null in that case.
        try {
            isUserAlive = false;
            this.graphic = graphic;
            steamRapidGift = new SteamRapidGift(this);
        } catch (Exception ex) {
            Logger.getLogger(RapidGiftsController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Devuelve las contribuciones
     * @return 
     */
    public int getContributions() {
        // The cast narrows the model's contributions value to int.
        return (int) steamRapidGift.getContributions();
    }
    
    /**
     * Devuelve la cantidad de puntos obtenidos
     * @return 
     */
    public int getAmountPoints() {
        return steamRapidGift.getAmountPoints();
    }
    
    /**
     * Devuelve una lista de nombres de juegos
     * @return 
     */
    public String[] getGameNames() {
        return steamRapidGift.getGameNames().toArray(new String[0]);
    }
    
    /**
     * Añade un filtro
     * @param filter 
     */
    public void addFilter(Filter filter) {
        steamRapidGift.addFilter(filter);
    }
    
    /**
     * Inicia el usuario
     */
    public void startUser() {
        // isUserAlive is set before the first start() and never cleared in this class, so only the
        // first call starts the model and every later call resumes it.
        if (isUserAlive) {
            steamRapidGift.resume();
        }
        else {
            isUserAlive = true;
            steamRapidGift.start();
        }
    }
    
    /**
     * Detiene el usuario
     */
    public void stopUser() {
        steamRapidGift.suspend();
        // The flag is set only after suspend() returns; startUser() never resets it.
        steamRapidGift.hasSuspended = true;
    }
    
    /**
     * Obtiene una lista de filtros
     * @return 
     */
    public LinkedList<Filter> getFilters() {
        return steamRapidGift.getFilters();
    }
    
    /**
     * Actualiza la cantidad de puntos
     * @return 
     */
    public int updatePointsAmount() {
        // The model is read twice, so the shown value and the returned value come from separate
        // calls.
        graphic.setUserPointsAmount(steamRapidGift.getAmountPoints());
        return steamRapidGift.getAmountPoints();
    }
    
    /**
     * Actualiza el nombre de usuario
     * @return 
     */
    public String updateUsername() {
        graphic.setUsername(steamRapidGift.getUsername());
        return steamRapidGift.getUsername();
    }
    
    /**
     * Elimina un filtro
     * @param index 
     */
    public void removeFilter(int index) {
        steamRapidGift.removeFilter(index);
    }
    
    /**
     * Mueve un filtro
     * @param from
     * @param to 
     */
    public void moveFilter(int from, int to) {
        steamRapidGift.moveFilter(from, to);
    }
    
    /**
     * Actualiza los sorteos inscritos
     * @param giveaways 
     * @param giveawaysBefore
     */
    public void updateEnteredGiveaways(LinkedList<Giveaway> giveaways, 
            LinkedList<Giveaway> giveawaysBefore) {
        // Reverses the caller's list in place, appends giveawaysBefore in its own order, and
        // passes that same list to the view. For giveaways [A, B] and giveawaysBefore [C] the view
        // gets [B, A, C].
        Collections.reverse(giveaways);
        for (Giveaway giveaway : giveawaysBefore) {
            giveaways.add(giveaway);
        }
        graphic.updateEnteredGiveaways(giveaways);
    }
    
    /**
     * Elimina un sorteo
     * @param giveaway 
     */
    public void removeGiveaway(Giveaway giveaway) {
        steamRapidGift.removeGiveaway(giveaway);
    } 
    
    /**
     * Devuelve cierto si el usuario está activo
     * @return 
     */
    public boolean isUserAlive() {
        return isUserAlive;
    }
    
    /**
     * Obtiene una lista de grupos
     * @return 
     */
    public String[] getGroups() {
        return steamRapidGift.getGroups().toArray(new String[0]);
    }
    
    /**
     * Unlike the constructor, the init methods pass model exceptions straight to the caller.
     */
    public void initUserInfo() throws Exception {
        steamRapidGift.initGetUserInfo();
    }
    
    public void initGetFormKeyAndFilterOption() throws Exception {
        steamRapidGift.initGetFormKeyAndFilterOption();
    }
    
    public void initGetGameNames() throws Exception {
        steamRapidGift.initGetGameNames();
    }
    
    public void initReadFilters() throws Exception {
        steamRapidGift.initReadFilters();
    }
    
    public void initActivateFilterInSteamGifts() throws Exception {
        steamRapidGift.initActivateFilterInSteamGifts();
    }
    
    public void initGetGroupsNames() throws Exception {
        steamRapidGift.initGetGroupsNames();
    }
    
    public void checkUpdates() {
        steamRapidGift.checkUpdates();
    }
}
