/*
 * Picks the Dictionary from the JVM's user.language property. Each call builds a new instance,
 * stores it in the static field and returns it; every branch shown builds a Spanish one.
 */
package org.prirarel.languages;

public class LocaleLanguage {

    private static Dictionary dictionary;

    public static Dictionary getDictionary() {
        switch (System.getProperties().getProperty("user.language")) {
            case "es":
                dictionary = new Spanish();
                break;
            case "en":
                dictionary = new Spanish();
                break;
            default:
                dictionary = new Spanish();
                break;
        }
        return dictionary;
    }

}
