/*
 * Outcomes a giveaway can have, including entry refusals and error cases.
 */
package org.model.enums;

public enum GiveawayState {
    ACTIVE,
    IN,
    CLOSED,
    NO_ENOUGH_POINTS,
    MINIMUM_POINTS_EXCEEDED,
    ERROR_CONNECTION,
    MISSING_BASE_GAME,
    UNKNOWN_ERROR
    
}
