/*
 * Time units from seconds up to months, as plain enum constants.
 */
package org.model.enums;

public enum Date {
    SECOND,
    MINUTE,
    HOUR,
    DAY,
    WEEK,
    MONTH
}
