/*
 * Builds giveaways from one base that every check of allOn accepts, changes one field at a time
 * and runs each through a one-entry MyMap filter, so every check is tried alone. filterEntered is
 * tried on a list of entered giveaways, and Collections.sort uses the natural order that Giveaway
 * defines.
 */
package org.model.entity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The filter rules that choose the giveaways to enter, and the order they are entered in.
 */
class MyMapTest {

    // Every check on: name, 60 minutes left, level 2 to 5, 100 entries a copy, more than 50 points
    // left, the group and a value of 20 points; the user has 300 points.
    private final Filter allOn = new Filter("Portal 2", 3600, 2, 5, 50, 300, 100, "Rapid Gifters", 20);
    /**
     * Null name and group and zero limits turn each check off. Levels run 0 to 5, and the user
     * again has 300 points.
     */
    private final Filter allOff = new Filter(null, 0, 0, 5, 0, 300, 0, null, 0);

    /**
     * The base costs 30 points, has 30 minutes left and is level 3. Its 150 entries over 2 copies
     * make 75 a copy, under the limit of 100.
     */
    private static Giveaway giveaway(Consumer<Giveaway> change) {
        Giveaway giveaway = new Giveaway();
        giveaway.setName("Portal 2");
        giveaway.setUrl("/giveaway/pRt2a/portal-2");
        giveaway.setPoints(30);
        giveaway.setTimeLeft(1800);
        giveaway.setContributor(3);
        giveaway.setCopies(2);
        giveaway.setEntries(150);
        giveaway.addGroup("Rapid Gifters");
        change.accept(giveaway);
        return giveaway;
    }

    /**
     * A giveaway passes when it is still in the list of the map that filter returns.
     */
    private static boolean passes(Filter filter, Giveaway giveaway) {
        MyMap<String, Giveaway> map = new MyMap<>();
        map.put(giveaway.getName(), giveaway);
        return map.filter(filter).getList().contains(giveaway);
    }

    @Test
    void eachCheckRejectsWhenOnAndLetsPassWhenOff() {
        // The unchanged base passes every check of allOn.
        assertTrue(passes(allOn, giveaway(g -> { })));
        List<Consumer<Giveaway>> failOneCheck = List.of(
                g -> g.setTimeLeft(3601),
                g -> g.setName("Terraria"),
                g -> g.setEntries(201),
                g -> g.setPoints(251),
                g -> g.setContributor(1),
                g -> g.setGroups(new LinkedList<>(List.of("Indie Fans"))),
                g -> g.setPoints(19));
        // Each change breaks one limit by one step. 3601 seconds is over 3600; 201 entries over 2
        // copies is 100.5 a copy; 251 points leave 49 of 300, under 50; level 1 is below 2; 19
        // points are under the value of 20.
        for (Consumer<Giveaway> change : failOneCheck) {
            assertFalse(passes(allOn, giveaway(change)));
            assertTrue(passes(allOff, giveaway(change)));
        }
        // These hold whatever the filter says.
        for (Consumer<Giveaway> change : List.<Consumer<Giveaway>>of(
                g -> g.setParticipate(true), g -> g.setPoints(301), g -> g.setContributor(6))) {
            // allOff still refuses an entered giveaway, a cost of 301 against 300 points and level
            // 6.
            assertFalse(passes(allOff, giveaway(change)));
        }
    }

    @Test
    void enteredGiveawaysKeepOnlyTheNameAndEntriesChecks() {
        Giveaway kept = giveaway(g -> g.setTimeLeft(999999));
        Giveaway otherName = giveaway(g -> g.setName("Terraria"));
        Giveaway crowded = giveaway(g -> g.setEntries(201));
        LinkedList<Giveaway> entered = new LinkedList<>(List.of(kept, otherName, crowded));
        // The giveaway with a huge time left stays, while the other name and 201 entries drop out.
        // allOff keeps all three.
        assertEquals(List.of(kept), MyMap.filterEntered(entered, allOn).getList());
        assertEquals(3, MyMap.filterEntered(entered, allOff).getList().size());
    }

    @Test
    void lowerLevelFirstThenBetterChance() {
        Giveaway highLevel = giveaway(g -> g.setContributor(3));
        Giveaway lowChance = giveaway(g -> { g.setContributor(0); g.setCopies(1); g.setEntries(300); });
        Giveaway highChance = giveaway(g -> { g.setContributor(0); g.setEntries(10); });
        List<Giveaway> order = new LinkedList<>(List.of(highLevel, lowChance, highChance));
        Collections.sort(order);
        // Level 0 sorts before level 3. Within level 0, 2 copies over 10 entries comes before 1
        // copy over 300.
        assertEquals(List.of(highChance, lowChance, highLevel), order);
        // The probability is copies over entries as a percentage with two decimals: 1 of 300 gives
        // 0.33.
        assertEquals(0.33, lowChance.getProbability());
    }
}
