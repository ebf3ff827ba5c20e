/*
 * Drives the spawner shop on the test server. Before each test Bob joins, runs /shop and clicks
 * slot 51, which opens the spawner shop. Each test then clicks further slots and checks the screen
 * items, chat lines, inventory slots and balance that follow. The tests cover one purchase refused
 * and then made, actions other than server.click on the buy slot, a random spawner with two
 * further items, and a purchase refused for a full inventory.
 */
package cc.renmerex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpawnerShopTest extends ServerTest {

    /**
     * Every test starts inside the spawner shop. The last test expects slot 51 to hold the spawner
     * button again once it has backed out to the main market.
     */
    @BeforeEach
    void openTheSpawnerShop() {
        join("Bob");
        cmd("Bob", "/shop");
        server.click("Bob", 51, 0);
    }

    /**
     * Casts what method_57358(null) returns for the stack to class_2487. It then follows the keys
     * components, block_entity_data, SpawnData and entity down to the id string, which the tests
     * compare with ids such as minecraft:cow.
     */
    private static String spawnedEntity(class_1799 spawner) {
        return ((class_2487) spawner.method_57358(null)).method_10562("components").method_10562("block_entity_data")
                .method_10562("SpawnData").method_10562("entity").method_10558("id");
    }

    @Test
    void categoriesEntriesAndBuyingASpawner() {
        assertTrue(saw("[Bob screen] ⚡ Boutique Spawners ⚡"));
        assertEquals("minecraft:cow_spawn_egg", id(screen("Bob", 10)));
        // Slot 10 opens the cow category, whose slot 24 shows a spawner; clicking slot 20 there
        // buys it.
        server.click("Bob", 10, 0);
        assertEquals("minecraft:spawner", id(screen("Bob", 24)));
        server.click("Bob", 20, 0);
        // With no deposit made yet, the purchase is refused and inventory slot 0 stays empty.
        assertTrue(saw("[Bob] [⚡ Spawners] Solde insuffisant !"));
        assertTrue(slot("Bob", 0).method_7960());

        // Bob deposits 12,000 and has 2,000 left, so the cow spawner took 10,000 if he started
        // with nothing.
        mod().getEconomy().deposit(server.player("Bob"), 12_000);
        server.click("Bob", 20, 0);
        assertEquals(2_000.0, balance("Bob"));
        assertEquals("minecraft:spawner", id(slot("Bob", 0)));
        assertEquals("minecraft:cow", spawnedEntity(slot("Bob", 0)));

        // Slot 49 goes back one level at a time. The first click returns to the spawner shop's
        // screen, where slot 32 holds an amethyst shard. The second closes the spawner shop and
        // reopens the main market.
        server.click("Bob", 49, 0);
        assertEquals("minecraft:amethyst_shard", id(screen("Bob", 32)));
        server.click("Bob", 49, 0);
        assertTrue(saw("[Bob screen] closed"));
        assertTrue(saw("[Bob screen] ✦ Marché Royal ✦"));
        assertEquals("minecraft:spawner", id(screen("Bob", 51)));
    }

    @Test
    void aDoubleClickDragSwapOrDropBuysNothing() {
        // The deposit equals the 10,000 the first test's purchase took, so any action that bought
        // would lower the balance or fill slot 0.
        mod().getEconomy().deposit(server.player("Bob"), 10_000);
        server.click("Bob", 10, 0);
        // Each of four class_1713 actions goes to slot 20 with button 0, through method_7593 of
        // Bob's field_7512 rather than server.click. After all four, the balance and slot 0 must
        // be unchanged.
        for (class_1713 action : new class_1713[]{class_1713.field_7793, class_1713.field_7789, class_1713.field_7791, class_1713.field_7795})
            server.player("Bob").field_7512.method_7593(20, 0, action, server.player("Bob"));
        assertEquals(10_000.0, balance("Bob"));
        assertTrue(slot("Bob", 0).method_7960());
    }

    @Test
    void randomSpawnerWardenEggAndPlayerHead() {
        // The balance reaches 115,010 after the random spawner and 0 after the next two buys. From
        // 142,010, that makes the random spawner 27,000 if Bob started with nothing, and the egg
        // and head 115,010 together.
        mod().getEconomy().deposit(server.player("Bob"), 142_010);
        server.click("Bob", 32, 0);
        server.click("Bob", 22, 0);
        // Slot 22 of the screen behind slot 32 gives a spawner for a mob that is not fixed, so any
        // of these ten ids passes.
        assertTrue(List.of("minecraft:cow", "minecraft:pig", "minecraft:sheep", "minecraft:zombie", "minecraft:skeleton",
                "minecraft:spider", "minecraft:creeper", "minecraft:blaze", "minecraft:breeze", "minecraft:evoker")
                .contains(spawnedEntity(slot("Bob", 0))));
        assertEquals(115_010.0, balance("Bob"));
        // Slot 49 goes back and slot 30 opens another screen. There, slots 21 and 23 put the
        // warden egg and the player head into inventory slots 1 and 2.
        server.click("Bob", 49, 0);
        server.click("Bob", 30, 0);
        server.click("Bob", 21, 0);
        server.click("Bob", 23, 0);
        assertEquals("minecraft:warden_spawn_egg", id(slot("Bob", 1)));
        assertEquals("minecraft:player_head", id(slot("Bob", 2)));
        assertEquals(0.0, balance("Bob"));
    }

    @Test
    void aFullInventoryRefusesThePurchaseWithNoCoinsTaken() {
        // 36 stacks of 64 stone fill all 36 main inventory slots, leaving no room for the spawner.
        server.give("Bob", "stone", 36 * 64);
        mod().getEconomy().deposit(server.player("Bob"), 20_000);
        server.click("Bob", 10, 0);
        server.click("Bob", 22, 0);
        // The refusal message shows the buy was attempted, and the unchanged 20,000 shows it took
        // no coins.
        assertTrue(saw("[Bob] [⚡ Spawners] Inventaire plein !"));
        assertEquals(20_000.0, balance("Bob"));
    }
}
