/*
 * Prints the formatted stack trace that Report builds to standard error, after optional context
 * text.
 */
package org.model.reports;

public class ConsoleReport {

    public static void sendError(Exception ex, String vars) {
        String[] trace = Report.sendReport(ex, vars);
        System.err.println(trace[1]);
    }

    public static void sendError(Exception ex) {
        sendError(ex,"");
    }
}
