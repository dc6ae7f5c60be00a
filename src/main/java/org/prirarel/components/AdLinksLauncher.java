/*
 * Holds an Apache HttpClient with request and response slots, and a private multimap, MyCMap,
 * whose keys stay in sorted order.
 */
package org.prirarel.components;

import java.util.LinkedList;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdLinksLauncher {

    private HttpClient client = new DefaultHttpClient();
    private HttpGet getMethod;
    private HttpResponse response;
    private MyCMap links;

    public AdLinksLauncher(){

    }

    // each key maps to a list of values
    private class MyCMap extends TreeMap<String,LinkedList<String>>{

        public void put(String key, String value) {

            // TreeMap.get returns null for an absent key, so the first value for a key creates and
            // stores a new list. Later values for that key, duplicates included, append to the
            // same list. This overloads TreeMap.put rather than overriding it.
            LinkedList<String> current = get(key);

            if (current == null) {
                current = new LinkedList();
                super.put(key,current);
            }

            current.add(value);
            
        }

        @Override
        public String toString() {

            String text = "";

            // Prints one line per key in ascending key order, so put("a","x") then put("a","y")
            // gives "a => [x, y]".
            for (String key : keySet().toArray(new String[0])) {

                text += key + " => " + get(key).toString() + "\r\n";
            }

            return text;
        }
        
        

    }

}
