/*
 * Checks coin balances: the commands players and operators use, the rules the economy keeps for
 * any UUID, the coin item, config reload, and saving across a restart. Expected messages are built
 * with EconomyManager.format, so the tests do not depend on how amounts are printed.
 */
package cc.renmerex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.renmerex.market.economy.EconomyManager;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

class EconomyTest extends ServerTest {

    @Test
    void coinsAndAhBalanceShowOwnBalance() {
        join("Alice");
        mod().getEconomy().deposit(server.player("Alice"), 42);
        assertEquals(1, cmd("Alice", "/coins"));
        assertTrue(saw("[Alice] 🪙 Renmerex Coins | Solde : " + EconomyManager.format(42)));
        // /ah balance reports the same balance as /coins, with different wording.
        assertEquals(1, cmd("Alice", "/ah balance"));
        assertTrue(saw("[Alice] Votre solde : " + EconomyManager.format(42)));
    }

    @Test
    void adminCommandsManageBalancesAndNeedTheirLevel() {
        join("Alice", "Bob");
        // Without op, give and check return 0 and change nothing.
        assertEquals(0, cmd("Bob", "/coins give Bob 100"));
        assertEquals(0, cmd("Bob", "/coins check Alice"));
        assertEquals(0.0, balance("Bob"));
        server.op("Alice");
        assertEquals(1, cmd("Alice", "/coins give Bob 100"));
        assertTrue(saw("[Bob] Vous avez reçu"));
        assertEquals(1, cmd("Alice", "/coins take Bob 30"));
        assertEquals(70.0, balance("Bob"));
        // Taking 71 from 70 fails as a whole; no part of the amount is taken.
        assertEquals(0, cmd("Alice", "/coins take Bob 71"));
        assertTrue(saw("[Alice error] Solde insuffisant."));
        assertEquals(70.0, balance("Bob"));
        // A null name runs the command without a player, and it still passes the level check.
        assertEquals(1, cmd(null, "/coins set Bob 5"));
        assertEquals(5.0, balance("Bob"));
        assertEquals(1, cmd("Alice", "/coins check Bob"));
        assertTrue(saw("[Alice] 🪙 Bob : " + EconomyManager.format(5)));
        // An unknown name fails while the arguments are parsed, with the game's own error message.
        assertEquals(0, cmd("Alice", "/coins give Nobody 5"));
        assertTrue(saw("[Alice error] No player was found"));
    }

    @Test
    void payTransfersAndRefusesSelfAndInsufficientFunds() {
        join("Alice", "Bob");
        mod().getEconomy().deposit(server.player("Alice"), 50);
        assertEquals(1, cmd("Alice", "/coins pay Bob 20"));
        assertEquals(30.0, balance("Alice"));
        assertEquals(20.0, balance("Bob"));
        assertTrue(saw("[Bob] Vous avez reçu " + EconomyManager.format(20) + " de Alice"));
        // Paying oneself, and paying more than the 30 Alice has left, are both refused, and both
        // balances stay as they were.
        assertEquals(0, cmd("Alice", "/coins pay Alice 5"));
        assertTrue(saw("[Alice] Vous ne pouvez pas vous payer vous-même !"));
        assertEquals(0, cmd("Alice", "/coins pay Bob 31"));
        assertTrue(saw("[Alice] Solde insuffisant !"));
        assertEquals(30.0, balance("Alice"));
        assertEquals(20.0, balance("Bob"));
    }

    @Test
    void balanceRules() {
        EconomyManager eco = mod().getEconomy();
        // These UUIDs belong to no player; the economy accepts them all the same.
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        eco.deposit(a, 10);
        // 10.01 is more than the 10 held, so the withdrawal is refused and the balance stays 10.
        assertFalse(eco.withdraw(a, 10.01));
        assertEquals(10.0, eco.getBalance(a));
        // A negative deposit is ignored and returns the unchanged balance.
        assertEquals(10.0, eco.deposit(a, -5));
        assertFalse(eco.transfer(a, b, 11));
        assertEquals(0.0, eco.getBalance(b));
        // has is true when the amount equals the balance exactly.
        assertTrue(eco.has(a, 10));
        eco.setBalance(a, -5);
        // A negative balance is set as 0.
        assertEquals(0.0, eco.getBalance(a));
    }

    @Test
    void coinItemShowsBalanceOnUseAndHasATwoLineTooltip() {
        join("Alice");
        mod().getEconomy().deposit(server.player("Alice"), 7);
        server.give("Alice", "fitnamarket:renmerex_coin", 3);
        class_1799 coins = slot("Alice", 0);
        assertEquals("fitnamarket:renmerex_coin", id(coins));
        server.use("Alice");
        assertTrue(saw("[Alice] ✦ Renmerex Coins — Solde : " + EconomyManager.format(7)));
        // Using the coin shows the balance without consuming it: the stack still reports 3.
        assertEquals(3, slot("Alice", 0).method_7947());
        server.inv("Alice");
        assertTrue(saw("  0 fitnamarket:renmerex_coin x3 \"Renmerex Coin\" | Monnaie officielle du serveur"
                + " RenmerexMarket. | Clic droit pour voir votre solde."));
    }

    @Test
    void configValuesAreInForceAndAhReloadRereadsThem() throws Exception {
        restart("{\"auction_house\": {\"max_listings_per_player\": 1, \"max_price\": 500},"
                + " \"bounty\": {\"tax_rate\": 20}}");
        join("Alice");
        // tax_rate from the config file reaches the bounty manager as 20.
        assertEquals(20.0, mod().getBountyManager().taxRate);
        server.give("Alice", "diamond", 1);
        // 600 is over the max of 500; 400 is accepted, and then the emerald is refused by the
        // limit of 1.
        assertEquals(0, cmd("Alice", "/ah sell 600"));
        assertEquals(1, cmd("Alice", "/ah sell 400"));
        server.give("Alice", "emerald", 1);
        assertEquals(0, cmd("Alice", "/ah sell 400"));
        assertTrue(saw("[Alice] Vous avez atteint la limite de 1 annonces !"));

        // The files change on disk while the server runs; nothing takes effect until /ah reload,
        // which needs op.
        Files.writeString(data("config.json"), "{\"auction_house\": {\"max_price\": 1000}}");
        Files.writeString(data("prices.json"), "{\"minecraft:diamond\": 7.5}");
        assertEquals(0, cmd("Alice", "/ah reload"));
        server.op("Alice");
        assertEquals(1, cmd("Alice", "/ah reload"));
        assertEquals(1000.0, mod().getConfig().ahMaxPrice);
        assertEquals(7.5, mod().getPriceManager().getBasePrice(item("diamond")));
    }

    @Test
    void stopSavesBalancesAndARestartReadsThemBack() throws Exception {
        join("Alice");
        UUID alice = server.player("Alice").method_5667();
        mod().getEconomy().deposit(alice, 12.5);
        // Stopping writes fitnacoins.json, and the next start reads it back.
        restart(null);
        assertTrue(Files.readString(data("fitnacoins.json")).contains(alice.toString()));
        assertEquals(12.5, mod().getEconomy().getBalance(alice));
    }
}
