/*
 * Signs in through StandIn.restart, fetches the form key and the listing, then calls enterGiveaway
 * and leaveGiveaway on fresh Connection objects. Each call returns a Pair, checked here: first a
 * state or a success flag, then the user's points.
 */
package org.model.conn;

import mylibrary.Pair;

import org.brilera.StandIn;
import org.junit.jupiter.api.Test;
import org.model.HTMLParser;
import org.model.SteamRapidGift;
import org.model.entity.Giveaway;
import org.model.entity.MyMap;
import org.model.enums.GiveawayState;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The outcomes of entering and leaving that Connection tells apart.
 */
class ConnectionTest {

    @Test
    void entryOutcomesAndPointsLeft() throws Exception {
        StandIn.restart();
        SteamRapidGift model = new SteamRapidGift(null);
        // This call supplies the form key that every entry and leave request below passes along.
        model.initGetFormKeyAndFilterOption();
        String key = model.getFormKey();
        MyMap<String, Giveaway> giveaways = HTMLParser.getGiveaways();
        Giveaway portal = giveaways.get("Portal 2").getFirst();
        Giveaway unknown = new Giveaway();
        // A url matching no listed giveaway gets the CLOSED state.
        unknown.setUrl("/giveaway/zzzzz/gone");

        // Entering costs 20 points, 300 down to 280. The refused entries leave 280 as it was.
        assertOutcome(GiveawayState.IN, 280, new Connection(null).enterGiveaway(portal, key));
        assertOutcome(GiveawayState.NO_ENOUGH_POINTS, 280,
                new Connection(null).enterGiveaway(giveaways.get("Cyberpunk 2077").getFirst(), key));
        assertOutcome(GiveawayState.MISSING_BASE_GAME, 280,
                new Connection(null).enterGiveaway(giveaways.get("Civilization V - Gods & Kings").getFirst(), key));
        assertOutcome(GiveawayState.CLOSED, 280, new Connection(null).enterGiveaway(unknown, key));

        // Leaving returns the 20 points. A second leave of the same giveaway gives false and
        // leaves 300 unchanged.
        assertOutcome(true, 300, new Connection(null).leaveGiveaway(portal, key));
        assertOutcome(false, 300, new Connection(null).leaveGiveaway(portal, key));
    }

    /**
     * A raw Pair lets one helper check both outcome types. The int points are boxed to compare
     * with the Integer that getSecond returns.
     */
    private static void assertOutcome(Object first, int points, Pair pair) {
        assertEquals(first, pair.getFirst());
        assertEquals(points, pair.getSecond());
    }
}
