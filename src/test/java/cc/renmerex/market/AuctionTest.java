/*
 * Drives the auction house through chat commands and clicks on its chest views, then checks
 * inventories, balances, messages and the stored listings. Each test starts a fresh server, and
 * some restart it with an auction_house config. The sell helper gives an item first so that it
 * becomes the held stack the command lists. Commands return 1 when they succeed and 0 when they
 * refuse, and the assertions use that to tell accepted input from refused input.
 */
package cc.renmerex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.renmerex.market.auction.AuctionListing;

import java.util.List;

import org.junit.jupiter.api.Test;

class AuctionTest extends ServerTest {

    private void sell(String name, String item, int count, String price) {
        server.give(name, item, count);
        // Fails the test at once if the listing is refused, so later steps never run against a
        // listing that is not there.
        assertEquals(1, cmd(name, "/ah sell " + price));
    }

    @Test
    void sellListsTheHeldStackWithinPriceBoundsAndLimit() throws Exception {
        restart("{\"auction_house\": {\"max_listings_per_player\": 2, \"min_price\": 5, \"max_price\": 100}}");
        join("Alice");
        // Alice holds nothing yet, so the command refuses before it checks any price.
        assertEquals(0, cmd("Alice", "/ah sell 10"));
        assertTrue(saw("[Alice] Tenez l'item à vendre dans la main !"));
        server.give("Alice", "diamond", 4);
        // 4.99 is under min_price 5, 100.01 is over max_price 100 and abc is not a number; all
        // three return 0 and leave the 4 diamonds in place.
        assertEquals(0, cmd("Alice", "/ah sell 4.99"));
        assertEquals(0, cmd("Alice", "/ah sell 100.01"));
        assertEquals(0, cmd("Alice", "/ah sell abc"));
        assertEquals(4, slot("Alice", 0).method_7947());
        // Both bounds are inclusive: 100 is accepted here and 5 is accepted for the emerald below.
        assertEquals(1, cmd("Alice", "/ah sell 100"));
        assertTrue(slot("Alice", 0).method_7960());
        sell("Alice", "emerald", 1, "5");
        server.give("Alice", "book", 1);
        // The book would be a third listing against a limit of 2, so it stays in slot 0.
        assertEquals(0, cmd("Alice", "/ah sell 50"));
        assertTrue(saw("[Alice] Vous avez atteint la limite de 2 annonces !"));
        assertEquals("minecraft:book", id(slot("Alice", 0)));
        // get(0) is the diamond, the first listing created.
        AuctionListing listing = mod().getAuctionManager().getAllListings().get(0);
        assertEquals(4, listing.getItem().method_7947());
        assertEquals(100.0, listing.getPrice());
    }

    @Test
    void buyingGoesThroughTheConfirmView() {
        join("Alice", "Bob");
        sell("Alice", "diamond", 3, "40");
        cmd("Alice", "/ah");
        // A seller's own listing never reaches the confirm view.
        server.click("Alice", 0, 0);
        assertTrue(saw("[Alice] Vous ne pouvez pas acheter votre propre item !"));

        cmd("Bob", "/ah");
        assertEquals("minecraft:diamond", id(screen("Bob", 0)));
        server.click("Bob", 0, 0);
        assertEquals("minecraft:lime_wool", id(screen("Bob", 11)));
        server.click("Bob", 11, 0);
        assertTrue(saw("[Bob] Solde insuffisant !"));
        assertEquals(1, mod().getAuctionManager().getAllListings().size());

        mod().getEconomy().deposit(server.player("Bob"), 50);
        // Bob now holds 50, so clicking 15, then the listing, then 11 again completes the
        // purchase: he keeps 50 - 40 = 10 and Alice receives the 40.
        server.click("Bob", 15, 0);
        server.click("Bob", 0, 0);
        server.click("Bob", 11, 0);
        assertEquals(10.0, balance("Bob"));
        assertEquals(40.0, balance("Alice"));
        assertEquals(3, slot("Bob", 0).method_7947());
        assertTrue(saw("[Alice] ✔ Bob a acheté votre Diamond"));
        assertTrue(mod().getAuctionManager().getAllListings().isEmpty());
    }

    @Test
    void offlineSellerIsCreditedAndAGoneListingIsReported() throws Exception {
        join("Alice", "Bob");
        sell("Alice", "diamond", 1, "10");
        sell("Alice", "emerald", 1, "10");
        // Only Bob joins after the restart, so Alice is offline when her diamond sells.
        restart(null);
        join("Bob");
        mod().getEconomy().deposit(server.player("Bob"), 100);
        cmd("Bob", "/ah");
        server.click("Bob", 0, 0);
        server.click("Bob", 11, 0);
        // The emerald left at get(0) also belongs to Alice, so its seller UUID reads her balance:
        // the 10 reached her while she was offline.
        assertEquals(10.0, mod().getEconomy().getBalance(mod().getAuctionManager().getAllListings().get(0).getSellerUUID()));

        server.click("Bob", 0, 0);
        // The listing is removed while Bob's confirm view is still open, so the confirm click must
        // check again that it exists.
        mod().getAuctionManager().removeListing(mod().getAuctionManager().getAllListings().get(0).getId());
        server.click("Bob", 11, 0);
        assertTrue(saw("[Bob] Cet item n'est plus disponible !"));
        // Only the first purchase was charged: 100 - 10 = 90.
        assertEquals(90.0, balance("Bob"));
    }

    @Test
    void pagesHold45Listings() throws Exception {
        restart("{\"auction_house\": {\"max_listings_per_player\": 50}}");
        join("Alice");
        // 46 listings are one more than the 45 slots on a page, so the 46th, the diamond, goes to
        // page two.
        for (int i = 0; i < 46; i++) sell("Alice", i < 45 ? "stone" : "diamond", 1, "5");
        cmd("Alice", "/ah");
        assertEquals("minecraft:purple_stained_glass_pane", id(screen("Alice", 45)));
        assertEquals("minecraft:arrow", id(screen("Alice", 53)));
        server.click("Alice", 53, 0);
        assertEquals("minecraft:diamond", id(screen("Alice", 0)));
        // Page two holds only the one leftover listing, and slot 45 shows an arrow where page one
        // had a pane.
        assertTrue(screen("Alice", 1).method_7960());
        assertEquals("minecraft:arrow", id(screen("Alice", 45)));
    }

    @Test
    void myListingsWithdrawsWithARightClick() {
        join("Alice");
        sell("Alice", "diamond", 2, "10");
        sell("Alice", "emerald", 5, "10");
        cmd("Alice", "/ah");
        server.click("Alice", 46, 0);
        assertEquals("minecraft:emerald", id(screen("Alice", 1)));
        // A left click in the own-listings view changes nothing; only the right click below
        // withdraws the listing.
        server.click("Alice", 1, 0);
        assertEquals(2, mod().getAuctionManager().getAllListings().size());
        server.click("Alice", 1, 1);
        assertTrue(saw("[Alice] ✔ Annonce retirée !"));
        // The 5 emeralds come back into slot 0, which the earlier sales emptied.
        assertEquals(5, slot("Alice", 0).method_7947());
        assertEquals("minecraft:emerald", id(slot("Alice", 0)));
        assertTrue(screen("Alice", 1).method_7960());
        // Slot 49 leads back to the main view, which is recognised by the chest at 46.
        server.click("Alice", 49, 0);
        assertEquals("minecraft:chest", id(screen("Alice", 46)));
    }

    @Test
    void listingsSurviveARestart() throws Exception {
        join("Alice");
        sell("Alice", "diamond", 3, "12.5");
        restart(null);
        List<AuctionListing> listings = mod().getAuctionManager().getAllListings();
        assertEquals(1, listings.size());
        assertEquals("minecraft:diamond", id(listings.get(0).getItem()));
        assertEquals(3, listings.get(0).getItem().method_7947());
        assertEquals("Alice", listings.get(0).getSellerName());
        assertEquals(12.5, listings.get(0).getPrice());
    }
}
