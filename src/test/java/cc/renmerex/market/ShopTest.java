/*
 * Tests the sell shop: the catalogue screen and its pages, selling one item type or the whole
 * inventory, chat search, admin commands, the deal of the day, the world goal that starts a happy
 * hour, and the way base prices and multipliers set what a sale pays. JUnit runs ServerTest's
 * setup before this class's setup, so the server is already running when the deal is pinned. A
 * sale pays count × base price × multipliers; by default diamonds pay 100 each, oak logs 5 and
 * stone 0.5.
 */
package cc.renmerex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.renmerex.market.shop.DynamicEconomyManager;
import cc.renmerex.market.shop.PriceManager;
import cc.renmerex.market.shop.ShopManager;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {

    @BeforeEach
    void dealOnAnItemNoTestSells() {
        // Book is pinned as the deal because no test sells it, so the ×3 deal multiplier never
        // affects the prices checked.
        mod().getShopManager().setDealOfTheDay(item("book"));
        join("Bob");
    }

    /** The catalogue slot that shows the item, -1 when the page has none. */
    private int slotOf(String itemId) {
        // Scans only the catalogue rows, 9 to 44; the other slots hold controls and shop
        // information.
        for (int i = 9; i < 45; i++) if (id(screen("Bob", i)).equals(itemId)) return i;
        return -1;
    }

    @Test
    void shopShowsTheCatalogueByPriceWithPages() {
        assertEquals(1, cmd("Bob", "/shop"));
        assertTrue(saw("[Bob screen] ✦ Marché Royal ✦"));
        // The catalogue is sorted by price, highest first, so nether_star opens page one.
        assertEquals("minecraft:nether_star", id(screen("Bob", 9)));
        assertEquals("minecraft:gold_block", id(screen("Bob", 4)));
        // The bottom row shows the deal, book here, at slot 46.
        assertEquals("minecraft:book", id(screen("Bob", 46)));
        assertEquals("minecraft:clock", id(screen("Bob", 47)));
        assertEquals("minecraft:oak_log", id(screen("Bob", 48)));
        server.click("Bob", 53, 0);
        assertEquals("minecraft:arrow", id(screen("Bob", 45)));
        // Page two starts with items that cost at most 4.
        assertTrue(mod().getPriceManager().getBasePrice(screen("Bob", 9).method_7909()) <= 4);
        server.click("Bob", 45, 0);
        assertEquals("minecraft:nether_star", id(screen("Bob", 9)));
    }

    @Test
    void sellingOneItemOrEverythingPaysTheDynamicPrice() {
        server.give("Bob", "diamond", 3);
        server.give("Bob", "oak_log", 10);
        server.give("Bob", "stone", 5);
        server.give("Bob", "iron_sword", 1);
        cmd("Bob", "/shop");
        // Clicking an item Bob does not hold only sends a message.
        server.click("Bob", slotOf("minecraft:emerald"), 0);
        assertTrue(saw("[Bob] Vous n'avez pas de Emerald."));
        server.click("Bob", slotOf("minecraft:diamond"), 0);
        // One click sells all 3 diamonds he holds, at 100 each.
        assertEquals(300.0, balance("Bob"));
        assertTrue(slot("Bob", 0).method_7960());
        // Diamonds do not count toward the world goal.
        assertEquals(0, mod().getShopManager().getWorldGoalProgress());

        server.click("Bob", 49, 0);
        // Selling everything: 10 oak logs at 5 and 5 stone at 0.5 give 50 + 2.5, so 300 + 52.5 =
        // 352.5.
        assertEquals(352.5, balance("Bob"), 1e-9);
        assertTrue(saw("pour 15 items."));
        // The sword cannot be sold and stays put; the sales emptied slots 0 to 2.
        assertEquals("minecraft:iron_sword", id(slot("Bob", 3)));
        // Only the 10 oak logs count toward the goal.
        assertEquals(10, mod().getShopManager().getWorldGoalProgress());
        server.click("Bob", 49, 0);
        assertTrue(saw("[Bob] Aucun item vendable dans votre inventaire."));
    }

    @Test
    void chatSearchFiltersTheCatalogueAndCanBeCancelledOrCleared() {
        cmd("Bob", "/shop");
        // Slot 50 closes the screen and makes Bob's next chat line the search text.
        server.click("Bob", 50, 0);
        assertNull(server.player("Bob").field_7512);
        server.chat("Bob", "diamond");
        assertFalse(saw("<Bob> diamond"));
        // The filter keeps four diamond items, in slots 9 to 12.
        assertEquals("minecraft:diamond_block", id(screen("Bob", 9)));
        assertTrue(id(screen("Bob", 12)).contains("diamond") && screen("Bob", 13).method_7960());
        // While a filter is active, slot 50 clears it instead of starting a new search.
        server.click("Bob", 50, 0);
        assertTrue(saw("[Bob actionbar] Filtre effacé."));
        assertEquals("minecraft:nether_star", id(screen("Bob", 9)));

        server.click("Bob", 50, 0);
        // annuler ends the search without reopening the screen; Bob's next line is public chat.
        server.chat("Bob", "annuler");
        assertTrue(saw("[Bob actionbar] Recherche annulée."));
        assertNull(server.player("Bob").field_7512);
        server.chat("Bob", "salut");
        assertTrue(saw("[all] <Bob> salut"));
    }

    @Test
    void adminShopCommands() {
        assertEquals(0, cmd("Bob", "/shop setprice diamond 1"));
        assertEquals(0, cmd("Bob", "/shop status"));
        server.op("Bob");
        // Only the bare id is accepted; the namespaced form returns 0.
        assertEquals(0, cmd("Bob", "/shop setprice minecraft:diamond 250"));
        assertEquals(1, cmd("Bob", "/shop setprice diamond 250"));
        assertEquals(250.0, mod().getPriceManager().getBasePrice(item("diamond")));
        assertEquals(0, cmd("Bob", "/shop setprice not_an_item 5"));
        assertFalse(mod().getPriceManager().isSellable(item("air")));
        // An item that cannot be sold cannot become the deal.
        assertEquals(0, cmd("Bob", "/shop deal iron_sword"));
        assertTrue(saw("[Bob error] Item non vendable: iron_sword"));
        assertEquals(1, cmd("Bob", "/shop deal diamond"));
        assertEquals(item("diamond"), mod().getShopManager().getDealOfTheDay());
        assertTrue(saw("[all] [Deal du Jour] diamond se vend maintenant x3 son prix !"));
        // 121 minutes is refused; 10 minutes leaves at most 600 s.
        assertEquals(0, cmd("Bob", "/shop happyhour 121"));
        assertEquals(1, cmd("Bob", "/shop happyhour 10"));
        assertTrue(saw("[all] [HAPPY HOUR] Démarré ! Prix x1.5 pendant 10min !"));
        assertTrue(mod().getShopManager().getHappyHourRemainingSeconds() <= 600);
        // With no argument, the happy hour lasts longer than 10 minutes.
        assertEquals(1, cmd("Bob", "/shop happyhour"));
        assertTrue(mod().getShopManager().getHappyHourRemainingSeconds() > 600);
        assertEquals(1, cmd("Bob", "/shop status"));
        assertTrue(saw("Deal du Jour : minecraft:diamond"));
    }

    @Test
    void dealOfTheDayIsPickedAtStartAndOnTickWithItsBoost() throws Exception {
        // The deal was picked and announced at startup, before Bob joined.
        assertTrue(saw("[all] [DEAL DU JOUR] Aujourd'hui :"));
        server.lines.clear();
        mod().getShopManager().setDealOfTheDay(null);
        // Within 400 ticks a null deal is replaced and announced again.
        server.tick(400);
        assertNotNull(mod().getShopManager().getDealOfTheDay());
        assertTrue(saw("[all] [DEAL DU JOUR] Aujourd'hui :"));
        // The deal item's effective multiplier is 3.
        assertEquals(3.0, mod().getDynamicEconomy().getEffectiveMultiplier(mod().getShopManager().getDealOfTheDay()));

        server.stop();
        // The saved deal carries an old dealDate, and the next start still announces a deal.
        Files.writeString(data("shop_data.json"), "{\"dealOfTheDay\": \"minecraft:stone\", \"dealDate\": \"2000-01-01\"}");
        start();
        assertNotNull(mod().getShopManager().getDealOfTheDay());
        assertTrue(saw("[all] [DEAL DU JOUR] Aujourd'hui :"));
    }

    @Test
    void reachingTheWorldGoalStartsAHappyHour() throws Exception {
        restart("{\"world_goal\": {\"target_amount\": 10}, \"happy_hour\": {\"duration_minutes\": 5}}");
        join("Bob");
        // 9 oak logs leave progress at 9 of 10; stone does not count.
        server.give("Bob", "oak_log", 9);
        server.give("Bob", "stone", 5);
        cmd("Bob", "/shop");
        server.click("Bob", 49, 0);
        assertFalse(mod().getShopManager().isHappyHourActive());
        server.give("Bob", "oak_log", 2);
        // 2 more logs make 11, past the target of 10: a happy hour of at most 300 s starts, and
        // progress goes back to 0 rather than to the 1 over the target.
        server.click("Bob", 49, 0);
        assertTrue(mod().getShopManager().isHappyHourActive());
        assertTrue(mod().getShopManager().getHappyHourRemainingSeconds() <= 300);
        assertTrue(saw("[all] [HAPPY HOUR] Objectif mondial atteint ! Prix boostés x1.5 pendant 5 minutes !"));
        assertEquals(0, mod().getShopManager().getWorldGoalProgress());
    }

    @Test
    void pricesUpdateEveryIntervalWithinTheirBounds() throws Exception {
        restart("{\"economy\": {\"update_interval_ticks\": 100, \"saturation_threshold\": 5, \"decay_rate\": 0.05,"
                + " \"recovery_rate\": 0.05, \"min_price_multiplier\": 0.6, \"max_price_multiplier\": 1.02}}");
        mod().getShopManager().setDealOfTheDay(item("book"));
        join("Bob");
        server.give("Bob", "stone", 15);
        server.give("Bob", "dirt", 2);
        cmd("Bob", "/shop");
        server.click("Bob", 49, 0);
        server.tick(99);
        // After 99 ticks there has been no update yet, so stone has no multiplier.
        assertNull(mod().getDynamicEconomy().getMultipliers().get(item("stone")));
        server.tick(1);
        // At tick 100, stone, with 15 sold against a threshold of 5, falls to the 0.6 floor; dirt,
        // with 2 sold, rises to 1.015; diamond, unsold, stops at the 1.02 cap.
        assertEquals(0.6, mod().getDynamicEconomy().getMultipliers().get(item("stone")), 1e-9);
        assertEquals(1.015, mod().getDynamicEconomy().getMultipliers().get(item("dirt")), 1e-9);
        assertEquals(1.02, mod().getDynamicEconomy().getMultipliers().get(item("diamond")), 1e-9);
        restart(null);
        // Multipliers are saved and read back after the restart.
        assertEquals(0.6, mod().getDynamicEconomy().getMultipliers().get(item("stone")), 1e-9);
    }

    @Test
    void pricesJsonKeepsFileValuesAndAddsMissingItems() throws Exception {
        server.stop();
        // oak_log keeps its value from the file, and not_an_item is skipped.
        Files.writeString(data("prices.json"), "{\"minecraft:oak_log\": 9.0, \"minecraft:not_an_item\": 7.0}");
        start();
        PriceManager prices = mod().getPriceManager();
        assertEquals(9.0, prices.getBasePrice(item("oak_log")));
        assertFalse(prices.isSellable(item("air")));
        assertEquals(0.5, prices.getBasePrice(item("stone")));
        // Missing items are added at their default price and written back to the file.
        assertTrue(Files.readString(data("prices.json")).contains("\"minecraft:stone\": 0.5"));
    }

    @Test
    void automaticPriceRules() {
        PriceManager prices = mod().getPriceManager();
        // The deepslate diamond ore is priced at 120, against 100 for the plain ore.
        assertEquals(120.0, prices.getBasePrice(item("deepslate_diamond_ore")));
        assertEquals(100.0, prices.getBasePrice(item("diamond_ore")));
        assertEquals(10.0, prices.getBasePrice(item("deepslate_iron_ore")));
        assertEquals(10.0, prices.getBasePrice(item("nether_gold_ore")));
        assertEquals(1.0, prices.getBasePrice(item("spawner")));
        // Blocks such as bedrock and gear such as diamond_sword cannot be sold, and neither can
        // the mod's coin.
        for (String unsellable : new String[]{"air", "barrier", "bedrock", "command_block", "light", "diamond_sword"})
            assertFalse(prices.isSellable(item(unsellable)), unsellable);
        assertFalse(prices.isSellable(item("fitnamarket:renmerex_coin")));
    }

    @Test
    void salePriceAppliesDealAndHappyHourWithinTheClamp() {
        DynamicEconomyManager dynamic = mod().getDynamicEconomy();
        ShopManager shop = mod().getShopManager();
        // 2 × 100 with no deal and no happy hour.
        assertEquals(200.0, dynamic.registerSaleAndGetPrice(item("diamond"), 2));
        shop.setDealOfTheDay(item("diamond"));
        shop.startHappyHour(1);
        // Deal ×3 and happy hour ×1.5 give 2 × 100 × 4.5 = 900.
        assertEquals(900.0, dynamic.registerSaleAndGetPrice(item("diamond"), 2));
        shop.configure(10, 1.5, 30, 1_000_000, item("oak_log"), "x");
        // After configure with these arguments, the same sale pays 1800, twice the 900.
        assertEquals(1800.0, dynamic.registerSaleAndGetPrice(item("diamond"), 2));
        // An item that cannot be sold pays 0.
        assertEquals(0.0, dynamic.registerSaleAndGetPrice(item("bedrock"), 2));
    }
}
