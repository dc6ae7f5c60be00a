/*
 * Restarts the site with its sample data before each test, reads the whole listing once through
 * HTMLParser.getGiveaways and checks the parsed fields of named giveaways. The map keeps a list
 * per name, and get takes the first item of it.
 */
package org.model;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import org.brilera.StandIn;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.model.entity.Giveaway;
import org.model.entity.MyMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reading the giveaway listing of the stand-in's sample data, three pages of three rows at most.
 */
class HTMLParserTest {

    private MyMap<String, Giveaway> giveaways;

    @BeforeEach
    void read() throws Exception {
        StandIn.restart();
        giveaways = HTMLParser.getGiveaways();
    }

    private Giveaway get(String name) {
        return giveaways.get(name).getFirst();
    }

    @Test
    void readsEveryPageUpToTheLast() {
        // Eight giveaways, more than one page holds, show that reading carries on past the first
        // page.
        assertEquals(8, giveaways.getList().size());
        Giveaway portal = get("Portal 2");
        assertEquals("https://www.steamgifts.com/giveaway/pRt2a/portal-2", portal.getUrl());
        assertEquals("https://www.steamgifts.com/covers/pRt2a.jpg", portal.getUrlImage());
        assertEquals(20, portal.getPoints());
        assertTrue(giveaways.containsKey("Civilization V - Gods & Kings"));
    }

    @Test
    void readsCopiesEntriesAndLevel() {
        // Counts above a thousand come through whole.
        assertEquals(1200, get("Bundle Keys").getCopies());
        assertEquals(2345, get("Bundle Keys").getEntries());
        assertEquals(3, get("Stardew Valley").getCopies());
        assertEquals(1, get("Portal 2").getCopies());
        assertEquals(5, get("The Witcher 3").getContributor());
        assertEquals(0, get("Portal 2").getContributor());
    }

    @Test
    void readsEachTimeUnit() {
        // Each unit turns into seconds: 44 minutes is 2640, 4 hours 14400, a day 86400, a week
        // 604800 and 31 days 2678400.
        assertEquals(44 * 60, get("Portal 2").getTimeLeft());
        assertEquals(4 * 3600, get("Stardew Valley").getTimeLeft());
        assertEquals(86400, get("Terraria").getTimeLeft());
        assertEquals(604800, get("The Witcher 3").getTimeLeft());
        assertEquals(31 * 86400, get("Bundle Keys").getTimeLeft());
    }

    @Test
    void anEmptyListingEndsThePaging() throws Exception {
        Path data = Path.of("empty.tsv");
        // Dropping every line that starts with giveaway and a tab leaves data with no listing
        // rows.
        Files.write(data, Files.readAllLines(StandIn.DATA).stream()
                .filter(line -> !line.startsWith("giveaway\t")).toList());
        StandIn.restart(data);
        // As the first read of a run, which pages until the last page.
        HTMLParser.maxPages = Integer.MAX_VALUE - 1;
        // With maxPages just below Integer.MAX_VALUE, only an empty page can stop the paging. The
        // preemptive timeout turns an endless loop into a failure after 20 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertTrue(HTMLParser.getGiveaways().isEmpty()));
    }

    @Test
    void readsEnteredAndGroupRows() {
        assertTrue(get("Hollow Knight").isParticipate());
        assertFalse(get("Portal 2").isParticipate());
        assertEquals(List.of("Rapid Gifters"), get("Terraria").getGroups());
        // With no groups, the list comes back empty rather than null.
        assertEquals(new LinkedList<String>(), get("Portal 2").getGroups());
    }
}
