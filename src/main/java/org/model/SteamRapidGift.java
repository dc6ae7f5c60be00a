/*
 * Runs a background loop that, every elapsedTime minutes, reads the account's points and level
 * from the giveaway site's home page and fetches the current giveaway list. It then reconciles
 * that list with three lists: giveaways entered by this loop, giveaways entered before start or
 * elsewhere, and giveaways the user canceled. After that it enters every giveaway each saved
 * filter accepts, going through the filters in list order. Filters persist as JSON files named
 * filterN in a filters folder, rewritten in full after every change so that N matches list
 * position. The init methods fill gameNames and formKey, which the loop reads and nothing else
 * sets. The controller receives cloned lists whenever points or entries change.
 */
package org.model;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import mylibrary.Pair;

import org.brilera.RapidGiftsController;
import org.model.conn.Connection;
import org.model.entity.Filter;
import org.model.entity.Giveaway;
import org.model.entity.Globals;
import org.model.entity.MyMap;
import org.model.enums.GiveawayState;
import org.model.reports.MailReport;
import org.prirarel.languages.Dictionary;
import org.prirarel.languages.LocaleLanguage;
import org.xml.sax.SAXException;

/**
 * This class is the main model class. This is where the app runs.
 *
 */
public class SteamRapidGift extends Thread {

    /**
     * Minutes between rounds, shared by all instances; run multiplies it by 60,000, so 50 gives a
     * 3,000,000 ms sleep.
     */
    public static int elapsedTime = 50;
    /**
     * Last known point balance: set from the home page each round and overwritten by the server
     * reply after every enter or leave request.
     */
    private int amountPoints;
    private String name;
    /**
     * Token scraped from the settings page and sent with every enter, leave and filter request; it
     * stays empty until initGetFormKeyAndFilterOption runs.
     */
    private String formKey = "";
    /**
     * These flags mirror the site's account filter settings, read from hidden inputs where "1"
     * means on.
     */
    private boolean filterAlreadyOwn;
    private boolean filterdlcMissingBaseGame;
    private boolean filteraboveLevel;
    private boolean filterManuallyFiltered;
    private int filterOperativeSystem;
    /**
     * Parsed from the "Level N<" text; it is also copied into the static Filter.maxContributions
     * and returned by getContributions.
     */
    private int level;
    private MyMap<String, Giveaway> giveaways;
    private LinkedList<String> gameNames;
    private LinkedList<Filter> filters = new LinkedList<>();
    private RapidGiftsController controller;
    /**
     * Entries made by this loop; the next two lists hold entries found already active at the first
     * load or made outside the program, and entries left through removeGiveaway.
     */
    private LinkedList<Giveaway> enteredGiveaways = new LinkedList<>();
    private LinkedList<Giveaway> enteredBeforeProgramStart = new LinkedList<>();
    private LinkedList<Giveaway> canceledByUser = new LinkedList<>();
    /**
     * Keeps loadOldGiveaways to a single run, the first round.
     */
    private boolean firstLoad = true;
    private LinkedList<String> blackList = new LinkedList<>();
    public boolean hasSuspended = false;
    private LinkedList<String> groups = new LinkedList<>();
    private Dictionary dictionary = LocaleLanguage.getDictionary();

    /**
     * Only stores the controller; nothing is fetched until the init methods or run are called.
     */
    public SteamRapidGift(RapidGiftsController controller) throws IOException, Exception {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The order within a round matters: the fresh list must be loaded before titles, old and
        // external entries are read from it. Ended entries are pruned against it, and canceled
        // giveaways are dropped from it before any filter can pick them again.
        while (true) {
            try {
                System.gc();
                getUserInfo();
                getGiveaways();
                newTitles();
                loadOldGiveaways();
                refreshEnteredGiveaways();
                loadExternalEntriesInGiveaway();
                removeEndedGiveaways();
                filterCanceledGiveaways();
                controller.updateEnteredGiveaways((LinkedList) enteredGiveaways.clone(), (LinkedList) enteredBeforeProgramStart.clone());
                // The static Filter fields are set before filtering, so every filter sees the
                // current balance and level.
                if (filters.size() != 0) {
                    Filter.actuallyUserPoints = amountPoints;
                    Filter.maxContributions = level;
                    for (Filter filter : filters) {
                        // Filters run in list order, so an earlier filter spends points before a
                        // later one gets to choose.
                        MyMap<String, Giveaway> myGiveaways = giveaways.filter(filter);
                        // The selection is sorted by Giveaway's natural ordering before entry.
                        Collections.sort(myGiveaways.getList());
                        for (Giveaway giveaway : myGiveaways.getList()) {
                            // ERROR_CONNECTION and UNKNOWN_ERROR match no case, so they pass
                            // silently; the Spanish messages go only to standard output.
                            switch (enterGiveaway(giveaway, filter)) {
                                case IN:
                                    System.out.println("Has entrado en el sorteo de " + giveaway.getUrl());
                                    controller.updatePointsAmount();
                                    enteredGiveaways.add(giveaway);
                                    controller.updateEnteredGiveaways((LinkedList) enteredGiveaways.clone(), (LinkedList) enteredBeforeProgramStart.clone());
                                    // A two-second pause follows only successful entries.
                                    sleep(2000);
                                    break;
                                case CLOSED:
                                    System.out.println("Ya habia terminado el sorteo de " + giveaway.getUrl());
                                    break;
                                case NO_ENOUGH_POINTS:
                                    System.out.println("No hay puntos suficientes para entrar en " + giveaway.getUrl());
                                    break;
                                case MISSING_BASE_GAME:
                                    System.out.println("No tienes el juego base " + giveaway.getUrl());
                                    break;
                                case MINIMUM_POINTS_EXCEEDED:
                                    System.out.println("El filtro minimo de puntos no te deja entrar " + giveaway.getUrl());
                            }
                        }
                    }
                    controller.updatePointsAmount();
                }
            } catch (Exception ex) {
                // Any exception ends the current round only, and the loop carries on after the
                // sleep.
                Logger.getLogger(SteamRapidGift.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // A failed round waits too, so the next one does not start at once
                try {
                    // This is int arithmetic, so values above 35,791 minutes overflow.
                    sleep(elapsedTime * 1000 * 60);
                } catch (InterruptedException ex) {
                    Logger.getLogger(SteamRapidGift.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Replaces the shared giveaway map; every later step of the round reads this new instance.
     */
    public MyMap<String, Giveaway> getGiveaways() throws ParserConfigurationException, SAXException, IOException {
        giveaways = HTMLParser.getGiveaways();
        return giveaways;
    }

    /**
     * This function gets all the information of the user that is needed to run
     * the technology. First the app parse and separate the different items of
     * interest in the head of the website. After it sends an e-mail with a
     * report if the parsing fails.
     *
     * @throws IOException
     * @throws Exception
     */
    public void getUserInfo() throws IOException, Exception {
        // The home page is fetched once and each parser cuts from its own reference to it, so
        // their reassignments of page do not affect each other.
        Connection conn = new Connection("https://www.steamgifts.com/");
        String page = conn.getResponse();
        getName(page);
        getUserPoints(page);
        getLevel(page);
    }

    private void getName(String page) {
        try {
            // The name is the text between the first user link prefix and the next quote, e.g.
            // href="/user/abc" gives abc; on any exception the method shows a dialog, mails the
            // page and exits with -1.
            page = page.substring(page.indexOf("href=\"/user/") + "href=\"/user/".length());
            name = page.substring(0, page.indexOf("\""));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, dictionary.userInfoFailMessage);
            MailReport.sendMail(ex, page);
            System.exit(-1);
        }
    }

    private void getUserPoints(String page) throws Exception {
        try {
            // Digits right after the points span are collected, e.g. "123P" gives 123 and "1,234"
            // gives 1. A non-digit first character leaves aux empty, so parseInt throws and the
            // process exits.
            page = page.substring(page.indexOf("<span class=\"nav__points\">") + "<span class=\"nav__points\">".length());
            String aux = "";
            while (Character.isDigit(page.charAt(0))) {
                aux += page.charAt(0);
                page = page.substring(1);
            }
            amountPoints = Integer.parseInt(aux);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, dictionary.userInfoFailMessage);
            MailReport.sendMail(ex, page);
            System.exit(-1);
        }
    }

    private void getLevel(String page) throws IOException {
        try {
            page = page.substring(page.indexOf("Level ") + "Level ".length());
            // Takes the text after the first "Level " up to the next "<", e.g. "Level 3<" gives 3.
            level = Integer.parseInt(page.substring(0, page.indexOf("<")));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, dictionary.userInfoFailMessage);
            MailReport.sendMail(ex, page);
            System.exit(-1);
        }

    }

    /**
     * Each search starts after the previous cut, so the page must contain these markers in exactly
     * this order; a parse failure mails the page and exits.
     */
    private void getFormKeyAndFilterOption() throws IOException {
        String url = "https://www.steamgifts.com/account/settings/giveaways";
        Connection conn = new Connection(url);
        String page = conn.getResponse();
        try {
            page = page.substring(page.indexOf("<input type=\"hidden\" name=\"xsrf_token\" value=\"")
                    + "<input type=\"hidden\" name=\"xsrf_token\" value=\"".length());
            formKey = page.substring(0, page.indexOf("\""));
            page = page.substring(page.indexOf("<option selected=\"selected\" value=\"")
                    + "<option selected=\"selected\" value=\"".length());
            // Only the first character of the selected option's value is read, e.g. "2" gives 2.
            filterOperativeSystem = Integer.parseInt(page.charAt(0) + "");
            page = page.substring(page.indexOf("<input type=\"hidden\" name=\"filter_giveaways_exist_in_account\" value=\"")
                    + "<input type=\"hidden\" name=\"filter_giveaways_exist_in_account\" value=\"".length());
            // Exactly "1" turns the flag on; any other character leaves it off.
            filterAlreadyOwn = (page.charAt(0) + "").equals("1");
            page = page.substring(page.indexOf("<input type=\"hidden\" name=\"filter_giveaways_missing_base_game\" value=\"")
                    + "<input type=\"hidden\" name=\"filter_giveaways_missing_base_game\" value=\"".length());
            filterdlcMissingBaseGame = (page.charAt(0) + "").equals("1");
            page = page.substring(page.indexOf("<input type=\"hidden\" name=\"filter_giveaways_level\" value=\"")
                    + "<input type=\"hidden\" name=\"filter_giveaways_level\" value=\"".length());
            filteraboveLevel = (page.charAt(0) + "").equals("1");
            page = page.substring(page.indexOf("filter_giveaways_additional_games\" value=\"")
                    + "filter_giveaways_additional_games\" value=\"".length());
            filterManuallyFiltered = (page.charAt(0) + "").equals("1");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, dictionary.userInfoFailMessage);
            MailReport.sendMail(ex, page);
            System.exit(-1);
        }
    }

    private void activateFilterInSteamGifts() throws IOException {
        // The prompt appears only when at least one of the three required flags is off. The other
        // settings are passed along with the token in the activation request.
        if (!filterAlreadyOwn || !filteraboveLevel || !filterdlcMissingBaseGame) {
            int response = JOptionPane.showConfirmDialog(null,
                    "Es necesario activar los filtros de sorteos en SteamGifts:\n"
                    + " → Ocultar sorteos de juegos que ya tienes\n"
                    + " → Ocultar sorteos de DLC cuyo juego base no tienes\n"
                    + " → Ocultar sorteos por debajo de tu nivel",
                    "Activación de filtros", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                String url = "https://www.steamgifts.com/account/settings/giveaways";
                Connection conn = new Connection(url);
                conn.activeFilters(formKey, filterOperativeSystem, filterManuallyFiltered);
            } else {
                // Declining ends the whole program, because the loop expects these site filters to
                // be active.
                System.exit(-1);
            }
        }
    }

    @Override
    public String toString() {
        return "Nombre: " + name + "\nPuntos: " + amountPoints + "\nKey: " + formKey + "\nLevel: " + level;
    }

    public int getAmountPoints() {
        return amountPoints;
    }

    public String getUsername() {
        return name;
    }

    public String getFormKey() {
        return formKey;
    }

    /**
     * Returns the level widened to double.
     */
    public double getContributions() {
        return level;
    }

    public LinkedList<String> getGameNames() {
        return gameNames;
    }

    public void addFilter(Filter filter) {
        // A new filter goes last, which gives it the lowest priority, and it is saved at once.
        filters.add(filter);
        writeFilters();
    }

    /**
     * Appends to the current list without clearing it, so a second call adds duplicates.
     */
    public void readFilters() {
        try {
            File filterFolder = new File("filters");
            if (!filterFolder.exists()) {
                filterFolder.mkdir();
            }
            File[] files = filterFolder.listFiles();
            // filterN holds the filter of priority N, so files are read in the order of N
            Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName().replace("filter", ""))));

            for (File aux : files) {
                if (aux.isFile()) {
                    try (BufferedReader br = new BufferedReader(new FileReader(aux))) {
                        Gson gson = new Gson();
                        Filter obj = gson.fromJson(br, Filter.class);
                        filters.add(obj);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            filters.clear();
            JOptionPane.showMessageDialog(null, dictionary.readFilterErrorMessage,
                    dictionary.readFilterErrorTitle, JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }

    private void writeFilters() {
        // All files are removed first, so after a removal or swap no stale filterN is left behind
        // and the names run from 0 to size-1.
        eraseFilterFiles();
        for (Filter filter : filters) {
            Gson gson = new Gson();
            String json = gson.toJson(filter);
            // The index in the file name comes from list position, which is the order that
            // readFilters sorts back into.
            try (FileWriter writer = new FileWriter("filters/filter" + filters.indexOf(filter))) {
                writer.write(json);
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, dictionary.writeFilterFail);
            }
        }
    }

    private void eraseFilterFiles() {
        File filtersFolder = new File("filters");
        File[] files = filtersFolder.listFiles();
        // Deletes every entry in the folder, not just filter files.
        for (File aux : files) {
            aux.delete();
        }
    }

    private GiveawayState enterGiveaway(Giveaway giveaway, Filter filter) {
        // Two local checks avoid a request: first, cost above balance. Second, a nonzero reserve
        // that the entry would reach, e.g. balance 50, cost 20, reserve 30: 30 >= 30 gives
        // MINIMUM_POINTS_EXCEEDED. A reserve of 0 disables the check.
        if (amountPoints < giveaway.getPoints()) {
            return GiveawayState.NO_ENOUGH_POINTS;
        }
        if (filter.getUserPointsCanLeft() != 0 && filter.getUserPointsCanLeft() >= amountPoints - giveaway.getPoints()) {
            return GiveawayState.MINIMUM_POINTS_EXCEEDED;
        }
        Connection conn = new Connection(giveaway.getUrl());
        // A null reply means the request failed; otherwise the second value is the new balance,
        // stored even when the entry itself was refused.
        Pair<GiveawayState, Integer> pair = conn.enterGiveaway(giveaway, formKey);
        if (pair == null) {
            return GiveawayState.ERROR_CONNECTION;
        }
        amountPoints = pair.getSecond();
        filter.setActuallyUserPoints(amountPoints);
        switch (pair.getFirst()) {
            case IN:
                giveaway.setParticipate(true);
                // The local entry count is raised here, so the stored object reflects the new
                // entry before the next fetch.
                giveaway.setEntries(giveaway.getEntries() + 1);
                return GiveawayState.IN;
            case CLOSED:
                return GiveawayState.CLOSED;
            case NO_ENOUGH_POINTS:
                return GiveawayState.NO_ENOUGH_POINTS;
            case MISSING_BASE_GAME:
                return GiveawayState.MISSING_BASE_GAME;
            case UNKNOWN_ERROR:
                return GiveawayState.UNKNOWN_ERROR;
            default:
                System.out.println("Esto no puede estar pasando");
                return null;
        }
    }

    /**
     * Returns a shallow copy of the filter list.
     *
     * @return
     */
    public LinkedList<Filter> getFilters() {
        return (LinkedList<Filter>) filters.clone();
    }

    /**
     * Later filters move up one priority and the files are renumbered.
     */
    public void removeFilter(int index) {
        filters.remove(index);
        writeFilters();
    }

    public void moveFilter(int from, int to) {
        // Swaps the two positions rather than shifting, e.g. [A,B,C] with from 0 and to 2 becomes
        // [C,B,A].
        Filter aux = filters.get(to);
        filters.set(to, filters.get(from));
        filters.set(from, aux);
        writeFilters();
    }

    public void removeGiveaway(Giveaway giveaway) {
        Connection conn = new Connection(null);
        // The leave request gets the giveaway and token directly; the Connection has no URL of its
        // own.
        Pair<Boolean, Integer> leaveGiveaway = conn.leaveGiveaway(giveaway, formKey);
        // State changes only when the site confirms the leave. The giveaway is then kept in
        // canceledByUser so that filterCanceledGiveaways drops it from later fetches and it is not
        // entered again.
        if (leaveGiveaway.getFirst()) {
            amountPoints = leaveGiveaway.getSecond();
            Filter.actuallyUserPoints = amountPoints;
            if (enteredGiveaways.contains(giveaway)) {
                enteredGiveaways.remove(giveaway);
            } else {
                enteredBeforeProgramStart.remove(giveaway);
            }
            canceledByUser.add(giveaway);
            controller.updateEnteredGiveaways((LinkedList) enteredGiveaways.clone(), (LinkedList) enteredBeforeProgramStart.clone());
            controller.updatePointsAmount();
        }
    }

    /**
     * Swaps stored objects for equal ones from the fresh list so counts and states are current.
     * Loop entries that the site no longer shows as entered are dropped.
     */
    private void refreshEnteredGiveaways() {
        for (Giveaway giveaway : giveaways.getList()) {
            if (enteredBeforeProgramStart.contains(giveaway)) {
                enteredBeforeProgramStart.set(enteredBeforeProgramStart.indexOf(giveaway), giveaway);
            }

            if (enteredGiveaways.contains(giveaway)) {
                if (giveaway.isParticipate()) {
                    enteredGiveaways.set(enteredGiveaways.indexOf(giveaway), giveaway);
                } else {
                    enteredGiveaways.remove(giveaway);
                }
            }
        }
    }

    /**
     * On the first round every giveaway already marked as participating counts as entered before
     * start.
     */
    private void loadOldGiveaways() {
        if (firstLoad) {
            for (Giveaway giveaway : giveaways.getList()) {
                if (giveaway.isParticipate()) {
                    enteredBeforeProgramStart.add(giveaway);
                }
            }
            firstLoad = false;
        }
    }

    /**
     * Keeps entries that pass at least one filter and leaves all others through removeGiveaway.
     */
    private void leaveGiveawaysNotAllowed() {
        LinkedList<Giveaway> survivors = new LinkedList<>();
        for (Filter filter : filters) {
            MyMap<String, Giveaway> filtered = MyMap.filterEntered(enteredGiveaways, filter);
            for (Giveaway giveaway : filtered.getList()) {
                if (!survivors.contains(giveaway)) {
                    survivors.add(giveaway);
                }
            }
        }
        for (int i = 0; i < enteredGiveaways.size(); i++) {
            if (!survivors.contains(enteredGiveaways.get(i))) {
                System.out.println(enteredGiveaways.get(i).getUrl() + " ha dejado el sorteo O.o");
                removeGiveaway(enteredGiveaways.get(i));
                // A successful leave removes the element at i, so the index steps back to avoid
                // skipping the next one.
                i--;
            }
        }
    }

    /**
     * Catches participation that neither list knows about, e.g. an entry made in a browser, and
     * files it under entries made before start.
     */
    private void loadExternalEntriesInGiveaway() {
        for (Giveaway giveaway : giveaways.getList()) {
            if (giveaway.isParticipate() && !enteredBeforeProgramStart.contains(giveaway)
                    && !enteredGiveaways.contains(giveaway)) {
                enteredBeforeProgramStart.add(giveaway);
            }
        }
    }

    /**
     * Entries missing from the fresh list are removed; the index steps back after each removal so
     * the next element is not skipped.
     */
    private void removeEndedGiveaways() {
        for (int i = 0; i < enteredGiveaways.size(); i++) {
            if (!giveaways.getList().contains(enteredGiveaways.get(i))) {
                enteredGiveaways.remove(i);
                i--;
            }
        }
        for (int i = 0; i < enteredBeforeProgramStart.size(); i++) {
            if (!giveaways.getList().contains(enteredBeforeProgramStart.get(i))) {
                enteredBeforeProgramStart.remove(i);
                i--;
            }
        }
    }

    private void filterCanceledGiveaways() {
        for (Giveaway canceled : canceledByUser) {
            // The map is keyed by game name, so the lookup uses the name and not the giveaway
            // itself.
            if (giveaways.containsKey(canceled.getName())) {
                giveaways.removeGiveaway(canceled);
            }
        }
    }

    /**
     * Rebuilds the list each call, with an empty string first, followed by the link text of every
     * group link on the profile's groups page. On failure the names found so far stay in the list.
     */
    private void getGroupsNames() {
        String aux = "";
        try {
            groups = new LinkedList<>();
            groups.add("");
            Connection conn = new Connection("http://steamcommunity.com/id/" + name + "/groups");
            aux = conn.getResponse();
            String page = aux;
            while (page.indexOf("<a class=\"linkTitle\" href=\"http://steamcommunity.com/groups/") != -1) {
                page = page.substring(page.indexOf("<a class=\"linkTitle\" href=\"http://steamcommunity.com/groups/")
                        + "<a class=\"linkTitle\" href=\"http://steamcommunity.com/groups/".length());
                page = page.substring(page.indexOf("\">") + "\">".length());
                groups.add(page.substring(0, page.indexOf("<")));
            }
        } catch (Exception ex) {
            MailReport.sendMail(ex, aux);
            JOptionPane.showMessageDialog(null, dictionary.groupNamesFail);
        }
    }

    public LinkedList<String> getGroups() {
        return groups;
    }

    /**
     * Reads one name per line. A missing file raises FileNotFoundException, which mails a report,
     * warns the user and tries to delete the file.
     */
    private void readBlackList() {
        try {
            File blackListFolder = new File("blacklist");
            if (!blackListFolder.exists()) {
                blackListFolder.mkdir();
            }
            File blackListFile = new File("blacklist/blacklist");
            try {
                Scanner scanner = new Scanner(blackListFile);
                while (scanner.hasNext()) {
                    blackList.add(scanner.nextLine());
                }
                scanner.close();
            } catch (IOException ex) {
                MailReport.sendMail(ex);
                JOptionPane.showMessageDialog(null, dictionary.blackListFail);
                if (!blackListFile.delete()) {
                    JOptionPane.showMessageDialog(null, dictionary.blackListDeleteFail);
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, dictionary.blackListReadFail);
        }
    }

    /**
     * Drops map entries whose key equals a blacklisted name.
     */
    private void removeBlackListedGiveaways() {
        for (String name : blackList) {
            giveaways.remove(name);
        }
    }

    /**
     * These public wrappers expose the private setup steps so the controller can run them before
     * the loop starts.
     */
    public void initGetUserInfo() throws Exception {
        getUserInfo();
    }

    public void initGetGameNames() {
        gameNames = HTMLParser.getGameNames();
    }

    public void initReadFilters() {
        readFilters();
    }

    public void initGetFormKeyAndFilterOption() throws IOException {
        getFormKeyAndFilterOption();
    }

    public void initActivateFilterInSteamGifts() throws IOException {
        activateFilterInSteamGifts();
    }

    public void initGetGroupsNames() {
        getGroupsNames();
    }

    /**
     * Names absent from gameNames are sent to the update service; they are added and re-sorted
     * locally only when the service reports success, so they are resent next round otherwise.
     */
    private void newTitles() {
        LinkedList<String> newTitles = new LinkedList<>();
        for (Giveaway giveaway : giveaways.getList()) {
            if (!gameNames.contains(giveaway.getName())) {
                newTitles.add(giveaway.getName());
            }
        }
        if (newTitles.size() > 0) {
            Connection conn = new Connection(Globals.updateGameListUrl);
            if (conn.updateGameList(newTitles)) {
                for (String title : newTitles) {
                    gameNames.add(title);
                }
                Collections.sort(gameNames);
            }
        }

    }

    /**
     * Any difference between the reported lastVersion and Globals.version triggers the prompt, and
     * answering yes opens the download link in a browser.
     */
    public void checkUpdates() {
        Connection conn = new Connection(Globals.lastVersionUrl);
        TreeMap<String, String> version = conn.checkUpdates();
        if (!version.get("lastVersion").equals(Globals.version)) {
            int response = JOptionPane.showConfirmDialog(null, dictionary.updateVersionMessage,
                    dictionary.updateVersionTitle, JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                try {
                    AbrirNavegador.abrirNavegador(version.get("downloadLink"));
                } catch (IOException ex) {
                    Logger.getLogger(SteamRapidGift.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
