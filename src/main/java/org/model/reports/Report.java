/*
 * Formats an exception for the report subclasses: the context text, a blank line, the message,
 * then one "\ten Class.method(File.java:line)" line per stack frame. It returns the message at
 * index 0 and the full text at index 1.
 */
package org.model.reports;

public abstract class Report {

    protected static String[] sendReport(Exception ex, String vars) {

        StackTraceElement[] stackTraceElements = ex.getStackTrace();

        String trace = vars + "\r\n\r\n";

        trace += ex.getMessage() + "\r\n";

        for (StackTraceElement element : stackTraceElements) {

            String[] names = element.getClassName().split("\\.");
            String hiperlink = names[names.length - 1] + ".java:" + element.getLineNumber();

            trace += "\ten " + element.getClassName() + "."
                    + element.getMethodName() + "(" + hiperlink
                    + ")\r\n";
        }

        return new String[]{ex.getMessage(), trace};
    }

    protected static String[] sendReport(Exception ex) {

        return sendReport(ex, "");
    }

    public static void main(String[] ads) {
        sendReport(new Exception("mensaje de error"));
    }
}
