/*
 * Adds no texts of its own, so all values come from Dictionary.
 */
package org.prirarel.languages;

public class Spanish extends Dictionary {

	
	
}
