/*
 * Keeps one site process for the whole run in a static field. Every restart stops the running
 * process and waits for it, starts a new java process on SiteStandIn.java with a data file and a
 * key store, and blocks until the first output line says it is ready. The no-argument restart also
 * deletes the files in the program's folders and signs the program in by setting Globals.cookie to
 * SESSION.
 */
package org.brilera;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

import org.model.conn.Connection;
import org.model.entity.Globals;

/**
 * Runs the stand-in of stubs/ with its sample data, started anew for each test so that every test
 * sees that data, and empties the folders that the program writes.
 */
public class StandIn {

    /**
     * Written to Globals.cookie on every no-argument restart and into cookie files by the login
     * tests.
     */
    public static final String SESSION = "7f3a9c2e5b8d4f61";
    /** The stand-in's sample data, which the tests start it with. */
    public static final Path DATA = Path.of(System.getProperty("stubs.dir"), "data.tsv");
    private static Process process;

    public static void restart() throws Exception {
        restart(DATA);
        for (String folder : new String[]{"cookie", "filters", "images"}) {
            File[] files = new File(folder).listFiles();
            // listFiles gives null for a folder that does not exist yet, which is handled as an
            // empty one.
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
        }
        Globals.cookie = SESSION;
    }

    /** Starts the stand-in anew with another data file, leaving the program's folders alone. */
    public static void restart(Path data) throws Exception {
        // The hook is added only on the first start. At exit it destroys whichever process the
        // field holds then.
        if (process == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        } else {
            process.destroy();
            // Waiting for exit keeps the old and new processes from running at once.
            process.waitFor();
        }
        String stubs = System.getProperty("stubs.dir");
        // Errors are merged into the output, so one reader sees everything the process prints,
        // including a failure before the ready line.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                stubs + "/SiteStandIn.java", data.toString(), stubs + "/standin.p12").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // readLine blocks until the first line arrives. Null means the process ended without
        // printing one.
        String first = out.readLine();
        if (first == null || !first.startsWith("Stand-in ready")) {
            throw new IllegalStateException("The stand-in did not start: " + first);
        }
        // The daemon thread keeps emptying the output so the process is not stalled by a full
        // pipe, and it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (IOException ex) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** A page as the signed-in user sees it. */
    public static String page(String url) {
        return new Connection(url).getResponse();
    }
}
