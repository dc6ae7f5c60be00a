/*
 * Reads SteamGifts giveaway search pages into a shared static map keyed by game name, and
 * separately fetches a list of game names from a JSON endpoint. getGiveaways resets the map and
 * pages forward through extractGiveaways, which fetches each page with Connection, splits it into
 * row blocks with getGiveawaysBlock and fills one Giveaway per row using the string-search
 * helpers, most of them built on getSubstring. Paging stops on the page without a Next link, on a
 * page that cannot be read, or when maxPages is reached. After a call, maxPages is set to 5, so
 * later calls read at most five pages.
 */
package org.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.model.conn.Connection;
import org.model.entity.Giveaway;
import org.model.entity.Globals;
import org.model.entity.MyMap;
import org.model.enums.Date;
import org.xml.sax.SAXException;

public class HTMLParser {
    
    /**
     * Starts near Integer.MAX_VALUE so the first getGiveaways call walks every page until the last
     * one; getGiveaways then sets it to 5.
     */
    public static int maxPages = Integer.MAX_VALUE-1;
    /**
     * Created anew by getGiveaways and filled by extractGiveaways, so extractGiveaways relies on
     * getGiveaways having created it first.
     */
    private static MyMap<String, Giveaway> giveaways;
    private static final String urlGiveaways = "https://www.steamgifts.com/giveaways/search?page=";
    
    //---------------------------METHODS---------------------------\\
     
    /**
     * Guarda las ofertas de SteamGifts
     * @return Mapa con los sorteos
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException 
     */
    public static MyMap<String, Giveaway> getGiveaways()
            throws ParserConfigurationException, SAXException, IOException {
        giveaways = new MyMap<>();
        
        // The pre-increment in the loop makes the first page 1; with maxPages at 5, pages 1 to 5
        // are read, since the check 5 > 5 ends the loop after page 5.
        int i = 0;
        do {
            System.out.println("Extrayendo ofertas de la página " + ++i);       
        } while(extractGiveaways(i) && maxPages > i);
        maxPages = 5;
        
        return giveaways;
    }
    
    private static boolean extractGiveaways(int page) {
        try {
            Connection conn = new Connection(urlGiveaways + page);
            String html = conn.getResponse();
            
            LinkedList<String> strings = getGiveawaysBlock(html);
            
            for (String text : strings) {
                // A row that cannot be read is left out, and the rest of the page is still read.
                try {
                    // Entities are decoded before any field is searched, so names and numbers come
                    // out as plain text.
                    text = StringEscapeUtils.unescapeHtml4(text);
                    Giveaway giveaway = new Giveaway();

                    giveaway.setName(getName(text));              
                    giveaway.setUrlImage(getImage(text));
                    giveaway.setPoints(getPoints(text));
                    giveaway.setUrl(getURL(text));
                    giveaway.setTimeLeft(getTimeLeft(text));
                    giveaway.setContributor(getLevel(text));
                    giveaway.setCopies(getCopies(text));
                    giveaway.setEntries(getEntries(text));
                    giveaway.setParticipate(getParticipate(text));

                    // Only group giveaways cost one extra request each, to their "/groups" page.
                    if (text.contains("giveaway__column--group")) {
                        giveaway.setGroups(getGroups(giveaway.getUrl()));
                    }

                    giveaways.put(giveaway.getName(), giveaway);
                } catch (Exception ex) {
                    Logger.getLogger(HTMLParser.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // True means there is a Next link, which lets getGiveaways go on to the following
            // page.
            return !isLastPage(html);   
        }
        catch (IOException ex) {
            // On an IOException, waits five seconds and calls itself again for the same page, with
            // no cap on retries, so each retry adds a stack frame.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException exd) {
                Logger.getLogger(
                        HTMLParser.class.getName()).log(Level.SEVERE, null, exd);
            }
            return extractGiveaways(page);
        } catch (Exception ex) {
            Logger.getLogger(HTMLParser.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // A page that cannot be read at all, such as one without rows, ends the paging.
        return false;
    }
    
    /**
     * Takes the text after the last background-image marker, up to the closing ");\"".
     */
    private static String getImage(String node) {
        node = node.substring(
            node.lastIndexOf("style=\"background-image:url(") 
                + "style=\"background-image:url(".length());
        return node.substring(0, node.indexOf(");\""));
    }
    
    /**
     * A row whose inner wrap carries the is-faded class is marked as participated.
     */
    private static boolean getParticipate(String node) {
        if (node.contains("giveaway__row-inner-wrap is-faded")) {
            return true;
        }
        return false;
    }
    
    /**
     * First isolates the anchor from its href up to "<span", then keeps the link text between the
     * first ">" and the next "<".
     */
    private static String getName(String node) throws Exception {
        String aux = getSubstring(node, 
                "<a class=\"giveaway__heading__name\" href=\"","<span");
        return getSubstring(aux, ">", "<").replace(".and.", "&");
    }
    
    /**
     * Uses the last "(" heading span, so a row with "(3 Copies)" followed by "(50P)" gives 50.
     */
    private static int getPoints(String node) throws Exception{
        node = node.substring(
            node.lastIndexOf("<span class=\"giveaway__heading__thin\">(") 
                + "<span class=\"giveaway__heading__thin\">(".length());
        return Integer.parseInt(node.substring(0, node.indexOf("P)")));
    }
    
    /**
     * "(1,200 Copies)" is cut before " Copies)", read after the last "(" and stripped of commas,
     * giving 1200; rows without that text count as one copy.
     */
    private static int getCopies(String node) throws Exception {
        if (node.contains(" Copies)")) {
            node = node.substring(0, node.indexOf(" Copies)"));
            return Integer.parseInt(node.substring(node.lastIndexOf("(")+1, node.length()).replace(",", ""));
        }
        return 1;
    }
    
    private static String getURL(String node) throws InterruptedException {
        return getSubstring(node, 
                "<a class=\"giveaway__heading__name\" href=\"", "\">");
    }
    
    /**
     * Reads the visible text of the timestamp span, such as "2 days", and converts it to seconds:
     * 2 × 86400 = 172800.
     */
    private static int getTimeLeft(String node) throws InterruptedException {
        Date date = null;
        String time = getSubstring(getSubstring(node, 
                "<div><i class=\"fa fa-clock-o\"></i> <span data-timestamp=\"", 
                " remaining"), "\">", "</span>");

        if (time.contains("second")) {
            date = Date.SECOND;
        } else if (time.contains("minute")) {
            date = Date.MINUTE;
        } else if (time.contains("hour")) {
            date = Date.HOUR;
        } else if (time.contains("day")) {
            date = Date.DAY;
        } else if (time.contains("week")) {
            date = Date.WEEK;
        } else if (time.contains("month")) {
            date = Date.MONTH;
        }
        // Keeps only the number before the first space.
        time = time.split(" ")[0];
        
        // If no unit word matched, date is null and this switch throws NullPointerException, which
        // leaves that row out. "3 hours" gives 10800; a month counts as 31 days.
        switch (date) {
        case SECOND:
            return Integer.parseInt(time);
        case MINUTE: 
            return Integer.parseInt(time)*60;
        case HOUR:
            return Integer.parseInt(time)*60*60;
        case DAY:
            return Integer.parseInt(time)*60*60*24;
        case WEEK:
            return Integer.parseInt(time)*60*60*24*7;
        case MONTH:
            return Integer.parseInt(time)*60*60*24*31;
        default:
            return Integer.parseInt(time)*100000000;
        }
    }
    
    /**
     * The end marker " entr" matches both "entry" and "entries"; "1,234 entries" becomes 1234.
     */
    private static int getEntries(String node) throws InterruptedException {
        return Integer.parseInt(getSubstring(node, 
                "class=\"fa fa-tag\"></i> <span>", " entr").replace(",", ""));
    }
    
    /**
     * "Level 5+" becomes 5 after the plus sign is dropped; rows with no contributor level give 0.
     */
    private static double getLevel(String node) throws InterruptedException {
        if (node.contains("title=\"Contributor Level\">")) {
            return Integer.parseInt(getSubstring(node, 
                    "title=\"Contributor Level\">Level ", "</div>").replace("+", ""));
        }
        return 0;
    }

    /**
     * Everything before the page's inner wrap is dropped, then the rest is split on each row's
     * outer wrap, so block 0 holds only the markup before the first row.
     */
    private static LinkedList<String> getGiveawaysBlock(String html) 
            throws IOException {
        LinkedList<String> giveaways = new LinkedList<>();
        html = html.substring(html.indexOf("<div class=\"page__inner-wrap\">"));
        String blocks[] = html.split("<div class=\"giveaway__row-outer-wrap\"");
        
        for (int i = 1; i < blocks.length; i++) {
            giveaways.add(blocks[i]);
        }
        // The last block carries the pagination markup; cut it off
        giveaways.add(giveaways.getLast().substring(0, giveaways.removeLast().
                indexOf("<div class=\"pagination\">"))); 
        return giveaways;
    }
    
    private static String getBlockOfGames(Connection conn) throws IOException {
        return conn.getResponse();
    }
    
    /**
     * Expects a JSON array of strings. On any exception it prints the trace, waits five seconds
     * and calls itself again with no retry limit, so it returns only after a successful fetch.
     */
    public static LinkedList<String> getGameNames() {
        try {
            LinkedList<String> gameNames = new LinkedList<>();
            Connection conn = new Connection(Globals.gameListUrl);
            String info = getBlockOfGames(conn);
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(info) ;
            JsonArray gameList = json.getAsJsonArray();

            for (int i = 0; i < gameList.size(); i++) {
                gameNames.add(gameList.get(i).getAsString());
            }

            return gameNames;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException exd) {}
        }
        return getGameNames();
    }
    
    /**
     * Each row on the group page is split out, and block 0, which holds only the markup before the
     * first row, is skipped; the group name is the link text inside the row's heading column.
     */
    private static LinkedList<String> getGroups(String url) {
        Connection conn = new Connection(url + "/groups");
        String page = conn.getResponse();
        String blocks[] = page.split("\"table__row-inner-wrap\"");
        LinkedList<String> groups = new LinkedList<>();
        for (int i = 1; i < blocks.length; i++) {
            String aux = getSubstring(blocks[i], "\"table__column__heading\"", "/a>");
            groups.add(getSubstring(aux, ">", "<"));
        }
        return groups;
    }
    
    /**
     * Returns the text between the first occurrence of begin and the first occurrence of end after
     * it; for example, "a<b>c</b>" with "<b>" and "<" gives "c".
     */
    private static String getSubstring(String node, String begin, String end) {
        node = node.substring(
                node.indexOf(begin) + begin.length());
        return node.substring(0, node.indexOf(end));
    }
    
    /**
     * The last page is the one with no Next link and arrow icon.
     */
    private static boolean isLastPage(String node) {
        return !node.contains("<span>Next</span> <i class=\"fa fa-angle-right\"></i>");
    }
    
   public static void main(String[] args) throws Exception {
   }
}
