/*
 * With context text, prints the exception's stack trace; without it, does nothing.
 */
package org.model.reports;

public class MailReport extends Report {

    public static void sendMail(Exception ex, String vars){
        ex.printStackTrace();
    }
    
    public static void sendMail(Exception ex){
    }
    
    
    
}
