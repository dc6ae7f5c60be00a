/*
 * Wraps one Apache HttpClient, with 30-second connect and read timeouts, to talk to a remote
 * server. updateGameList, getResponse and checkUpdates, which reads its data through getResponse,
 * use the URL given to the constructor; activeFilters posts to that URL too. enterGiveaway and
 * leaveGiveaway post to a fixed ajax endpoint. Every request except updateGameList sends the
 * session cookie held in Globals.cookie, which the constructor loads from disk when it is still
 * null. Each call overwrites the shared request and response fields, so calls on one instance
 * should not overlap. getResponse, the giveaway methods and activeFilters retry on I/O failure
 * every 5 seconds with no attempt limit.
 */
package org.model.conn;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import mylibrary.Pair;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.model.entity.Giveaway;
import org.model.entity.Globals;
import org.model.enums.GiveawayState;

public class Connection {

    /**
     * Built in the constructor with the timeout parameters and reused for every request this
     * instance makes.
     */
    private HttpClient client;
    private HttpGet getMethod;
    private HttpPost postMethod;
    /**
     * Holds only the latest response and is replaced by each request method.
     */
    private HttpResponse response;
    private String url;

    public Connection(String url) {

        client = new DefaultHttpClient();
        this.url = url;

        //Damos tiempo de conexion hasta 30 segundos para tener tiempo a conectarnos
        HttpParams params = new BasicHttpParams();
        // Both values are in milliseconds: the first limits opening the connection, the second
        // limits waiting for data on an open socket.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        // Passing params here is what applies both timeouts to every later execute call.
        client = new DefaultHttpClient(params);

        //Si la cookie es null se trata de obtener por el disco duro
        this.getCookie();

    }

    /**
     * Serializes the list with Gson into a JSON array, such as ["A","B"], and sends it as the
     * single form field games without the cookie. Returns true once any response body has been
     * read, whatever it says, and false only on an encoding or I/O error.
     */
    public boolean updateGameList(LinkedList<String> list) {
        try {
            // post method
            postMethod = new HttpPost(url);
            //prepare json
            String json = new Gson().toJson(list);

            System.out.println("Se va a actualizar la lista de juegos.\nHay " + list.size() + " nuevos juegos");

            //prepare post POST
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            formparams.add(new BasicNameValuePair("games", json));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF8");
            postMethod.setEntity(entity);

            //execute the POST
            response = client.execute(postMethod);

            // Reading the body fully consumes the entity, which lets the same client reuse its
            // connection on the next call.
            String out = EntityUtils.toString(response.getEntity());
            System.out.println("Juegos actualizados: " + out);
            return true;

        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Sends a GET to the constructor URL with the session cookie and returns the body as a string.
     */
    public String getResponse() {
        try {
            //We make get method
            getMethod = new HttpGet(url);

            //Se pasa la cookie
            getMethod.setHeader("Cookie", "PHPSESSID=" + Globals.cookie);
            // get response
            response = client.execute(getMethod);
            return EntityUtils.toString(response.getEntity());

        } catch (IOException ex) {

            // A redirect loop is treated as a final answer and gives an empty string instead of a
            // retry; the null check guards exceptions that carry no cause.
            if (ex.getCause() != null && ex.getCause().toString().contains("Circular redirect")) {
                return "";
            }
            ex.printStackTrace();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex1) {
            }
            // Any other I/O error waits 5 seconds and calls itself again, so the method only
            // returns once a request succeeds or hits a redirect loop; an interrupted sleep is
            // ignored.
            return getResponse();
        }

    }

    /**
     * Joins a giveaway by posting the form token, the action entry_insert and the giveaway code.
     * Returns a Pair of the resulting GiveawayState and the points the response says are left.
     */
    public Pair enterGiveaway(final Giveaway giveaway, String formKey) {
        try {
            // post method
            postMethod = new HttpPost("https://www.steamgifts.com/ajax.php");
            // headers
            //se pasa la cookie
            postMethod.setHeader("Cookie", "PHPSESSID=" + Globals.cookie);
            //indicamos la url del referer
            postMethod.setHeader("Referer", giveaway.getUrl());
            //indicamos el formato de lo que se pasa
            postMethod.setHeader("Content-Type", "application/x-www-form-urlencoded");

            //add post
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("xsrf_token", formKey));
            formparams.add(new BasicNameValuePair("do", "entry_insert"));
            formparams.add(new BasicNameValuePair("code", giveaway.getUrl().split("/")[4]));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            postMethod.setEntity(entity);

            response = client.execute(postMethod);

            String out = EntityUtils.toString(response.getEntity());

            //cogemos los puntos restantes
            String aux = out.substring(out.indexOf("\"points\":\"") + "\"points\":\"".length());
            int pointsLeft = Integer.parseInt(aux.substring(0, aux.indexOf("\"")));

            // Points are read before any outcome check so every returned Pair carries them.
            // Success is tested first; the later checks only run for failed entries.
            if (out.contains("success")) {
                return new Pair(GiveawayState.IN, pointsLeft);
            }

            // Extracts the msg value the same way as points; a message containing "Error" is
            // reported as CLOSED before the more specific texts are checked.
            aux = out.substring(out.indexOf("\"msg\":\"") + "\"msg\":\"".length());
            String error = aux.substring(0, aux.indexOf("\""));
            if (error.contains("Error")) {
                return new Pair(GiveawayState.CLOSED, pointsLeft);
            }

            if (out.contains("Not Enough Points")) {
                return new Pair(GiveawayState.NO_ENOUGH_POINTS, pointsLeft);
            }

            if (out.contains("Missing Base Game")) {
                return new Pair(GiveawayState.MISSING_BASE_GAME, pointsLeft);
            }

            // The dialog runs on its own thread because showMessageDialog blocks until dismissed;
            // this way the method returns UNKNOWN_ERROR at once.
            new Thread() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(null, "Error desconocido: " + out + "\n" + giveaway.getName() + ": " + giveaway.getUrl());
                }
            }.start();
            return new Pair(GiveawayState.UNKNOWN_ERROR, pointsLeft);

        } catch (IOException ex) {

            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex1) {
                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex1);
            }
            // On I/O failure waits 5 seconds and retries with the same token, repeating until a
            // response arrives.
            return enterGiveaway(giveaway, formKey);

        }
    }

    /**
     * Same request as enterGiveaway but with action entry_delete. The Pair holds a Boolean for
     * success, decided only by whether the body contains "success", plus the points left.
     */
    public Pair leaveGiveaway(Giveaway giveaway, String formKey) {
        try {
            // post method
            postMethod = new HttpPost("https://www.steamgifts.com/ajax.php");
            // headers
            //se pasa la cookie
            postMethod.setHeader("Cookie", "PHPSESSID=" + Globals.cookie);
            //indicamos la url del referer
            postMethod.setHeader("Referer", giveaway.getUrl());
            //indicamos el formato de lo que se pasa
            postMethod.setHeader("Content-Type", "application/x-www-form-urlencoded");

            //add post
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("xsrf_token", formKey));
            formparams.add(new BasicNameValuePair("do", "entry_delete"));
            formparams.add(new BasicNameValuePair("code", giveaway.getUrl().split("/")[4]));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            postMethod.setEntity(entity);

            response = client.execute(postMethod);

            String out = EntityUtils.toString(response.getEntity());

            //cogemos los puntos restantes
            String aux = out.substring(out.indexOf("\"points\":\"") + "\"points\":\"".length());
            int pointsLeft = Integer.parseInt(aux.substring(0, aux.indexOf("\"")));

            if (out.contains("success")) {
                return new Pair(true, pointsLeft);
            }

            return new Pair(false, pointsLeft);

        } catch (IOException ex) {

            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex1) {
                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return leaveGiveaway(giveaway, formKey);

        }
    }

    /**
     * Posts the filter form to the constructor URL. SOFilter is sent as its decimal text, three
     * filter flags are always "1", and the additional games flag is "1" only when manuallyFilter
     * is true. Because every exception leads to a retry, the only value this can return is true.
     */
    public boolean activeFilters(String formKey, int SOFilter, boolean manuallyFilter) {
        try {
            // post method
            postMethod = new HttpPost(url);
            // headers
            //se pasa la cookie
            postMethod.setHeader("Cookie", "PHPSESSID=" + Globals.cookie);
            //indicamos la url del referer
            postMethod.setHeader("Referer", url);
            //indicamos el formato de lo que se pasa
            postMethod.setHeader("Content-Type", "application/x-www-form-urlencoded");
            postMethod.setHeader("location", "/account/settings/giveaways");

            //add post
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("xsrf_token", formKey));
            formparams.add(new BasicNameValuePair("filter_os", SOFilter + ""));
            formparams.add(new BasicNameValuePair("filter_giveaways_exist_in_account", "1"));
            formparams.add(new BasicNameValuePair("filter_giveaways_missing_base_game", "1"));
            formparams.add(new BasicNameValuePair("filter_giveaways_level", "1"));
            formparams.add(new BasicNameValuePair("filter_giveaways_additional_games",
                    (manuallyFilter) ? "1" : "0"));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            postMethod.setEntity(entity);

            response = client.execute(postMethod);

            // The body is read only to consume it and is then discarded.
            EntityUtils.toString(response.getEntity());

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                Thread.sleep(5000);
            } catch (Exception ex1) {
            }
            // Catches every Exception, not just I/O, and retries after 5 seconds with the same
            // arguments.
            return activeFilters(formKey, SOFilter, manuallyFilter);

        }
    }

    /**
     * Runs only while Globals.cookie is null, so the first Connection to load the cookie shares it
     * with all later instances. It reads the first line of cookie/cookie, relative to the working
     * directory. If the file is missing or empty the cookie stays null, and the next constructor
     * tries again.
     */
    private void getCookie() {

        if (Globals.cookie == null) {

            //Si no está la cookie se intenta obtener por el disco duro
            BufferedReader br = null;
            try {

                File cookieFile = new File("cookie/cookie");
                br = new BufferedReader(new FileReader(cookieFile));

                Globals.cookie = br.readLine();
                br.close();

            } catch (Exception ex) {
                Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ex) {
                        Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }

    }

    /**
     * Expects the body from getResponse to be a JSON object with string fields lastVersion and
     * downloadLink, and copies them into a sorted map under the same keys. If the body is not such
     * an object or a key is missing, the exception is caught. The map is returned holding only
     * what was stored before the failure, possibly nothing.
     */
    public TreeMap<String, String> checkUpdates() {
        TreeMap<String, String> returned = new TreeMap<String, String>();
        try {

            //parse server response for the last version
            String jsonText = getResponse();

            //create parser
            JsonParser parser = new JsonParser();

            //get json
            JsonElement json = parser.parse(jsonText);
            JsonObject values = json.getAsJsonObject();

            //get last version
            returned.put("lastVersion", values.get("lastVersion").getAsString());

            //get the download link
            returned.put("downloadLink", values.get("downloadLink").getAsString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return returned;
    }

}
