/*
 * Adds no texts, so every value is Dictionary's Spanish default.
 */
package org.prirarel.languages;

public class English extends Dictionary {

	
	
}
