package org.model.entity;

/**
 * Shared settings. cookie starts null and is filled from disk by any Connection built while it is
 * still null. The app server urls all derive from serverWebsite.
 */
public class Globals {

    //application version
    public static final String version = "1.3.5";

    //this is the origin of the server
    public static final String serverWebsite = "https://app-server.example/";

    //url server
    private static final String server = serverWebsite + "desktopApp/";

    //last version url
    public static final String lastVersionUrl = server + "lastVersion.php";

    //url for updating the app game list
    public static final String updateGameListUrl = server + "updateList.php";

    //url for game list updated
    public static final String gameListUrl = server + "gameList.php";

    //cookie
    public static String cookie = null;

    //debug mode
    public static final boolean debug = false;

}
