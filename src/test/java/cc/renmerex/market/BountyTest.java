/*
 * Exercises bounties on players: the board opened by /bounty and its aliases, creation step by
 * step through chat, hunters accepting a bounty and killing the target, cancelling, expiry and
 * saving. Alice starts every test with 1000 and, through bountyOnBob, posts bounties on Bob
 * directly on the manager. Each reward also costs a tax of 10% of the reward, which is never
 * refunded: a reward of 100 takes 110 and leaves 890. Some tests change public fields of the
 * manager, such as the cooldown and the per-player limit, to reach states the defaults would
 * block.
 */
package cc.renmerex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.renmerex.market.manager.BountyManager;
import cc.renmerex.market.model.Bounty;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BountyTest extends ServerTest {

    /**
     * Set again in players() after every start; tests that restart must read the new manager
     * through mod().
     */
    private BountyManager bm;

    @BeforeEach
    void players() {
        join("Alice", "Bob", "Carl");
        mod().getEconomy().deposit(server.player("Alice"), 1000);
        bm = mod().getBountyManager();
    }

    private void chat(String name, String... lines) {
        for (String line : lines) server.chat(name, line);
    }

    /** Alice's bounty on Bob, made directly, with the cooldown lifted so that several can be made. */
    private Bounty bountyOnBob(int kills, double reward) {
        // The last argument, 0, gives a bounty that the list shows as Illimitée.
        bm.creationCooldownMs = 0;
        bm.createKillPlayerBounty(server.player("Alice"), server.player("Bob").method_5667(), "Bob", kills, reward, 0);
        // Returns Alice's first bounty, which is the new one only if she had none before.
        return bm.getPlayerBounties(server.player("Alice").method_5667()).get(0);
    }

    @Test
    void boardOpensFromBountyAndItsAliasesWithPages() {
        for (String command : new String[]{"/bounty", "/bb", "/chasseprime", "/prime"}) {
            server.lines.clear();
            // Each alias returns 1 and opens the same board screen.
            assertEquals(1, cmd("Carl", command), command);
            assertTrue(saw("[Carl screen] [🎯 BountyBoard]"), command);
        }
        assertEquals(1, cmd("Carl", "/bb list"));
        // The default limit of 5 would stop the loop below, so it is raised first; 37 bounties of
        // 10 cost 37 × 11 = 407 of Alice's 1000.
        bm.maxBountiesPerPlayer = 40;
        for (int i = 0; i < 37; i++) bountyOnBob(1, 10);
        cmd("Carl", "/bounty");
        // Page one shows bounties in slots 9 to 44, 36 of them, so the 37th lands in slot 9 of
        // page two and slot 10 stays empty.
        assertEquals("minecraft:iron_sword", id(screen("Carl", 44)));
        server.click("Carl", 53, 0);
        assertEquals("minecraft:iron_sword", id(screen("Carl", 9)));
        assertTrue(screen("Carl", 10).method_7960());
        assertEquals("minecraft:arrow", id(screen("Carl", 45)));
    }

    @Test
    void creatingABountyThroughTheBoardAndChat() {
        cmd("Alice", "/bounty");
        // Slot 47 and then slot 22 start the chat prompt; from here on, Alice's chat lines are
        // answers and are not shown in public chat.
        server.click("Alice", 47, 0);
        server.click("Alice", 22, 0);
        assertTrue(saw("[Alice] [🎯 BountyBoard] Tapez le nom du joueur cible dans le chat."));
        // Trace: Zed is unknown, Alice is herself, Bob is accepted; 0 and 101 fall outside 1 to
        // 100, deux is not a number, 2 is accepted; 950 plus its 95 of tax makes 1045, more than
        // 1000, and 100 is accepted; -1 is negative, 169 is over the 168h cap, and 24 is accepted.
        chat("Alice", "Zed", "Alice", "Bob", "0", "101", "deux", "2", "950", "100", "-1", "169", "24");
        for (String refusal : new String[]{"Joueur introuvable.", "Vous ne pouvez pas vous cibler vous-même !",
                "Entre 1 et 100 kills.", "Nombre invalide.", "Insuffisant ! Requis", "Durée négative invalide.",
                "Durée max : 168h."})
            assertTrue(saw("[Alice] [🎯 BountyBoard] " + refusal), refusal);
        assertFalse(saw("<Alice>"));
        assertTrue(saw("[all] [🎯 BountyBoard] 🎯 Nouvelle prime : Élimination de Bob"));
        // 1000 - 100 - 10 of tax = 890.
        assertEquals(890.0, balance("Alice"));
        Bounty b = bm.getActiveBounties().get(0);
        assertEquals(2, b.getKillCount());
        assertEquals(100.0, b.getReward());
        // The test asked for 24 hours; checking only 23 leaves room for time that passed during
        // the test.
        assertTrue(b.getExpiresAt() > System.currentTimeMillis() + 23 * 3_600_000L);

        mod().getEconomy().deposit(server.player("Bob"), 100);
        cmd("Bob", "/bounty");
        server.click("Bob", 47, 0);
        server.click("Bob", 22, 0);
        // annuler ends Bob's prompt after the target step, so bonjour is ordinary chat again.
        chat("Bob", "Carl", "annuler", "bonjour");
        assertTrue(saw("[Bob] [🎯 BountyBoard] Création de prime annulée."));
        assertTrue(saw("[all] <Bob> bonjour"));
        assertEquals(1, bm.getActiveBounties().size());
    }

    @Test
    void acceptedHuntersKillTheTargetUntilTheBountyCompletes() {
        join("Dave");
        Bounty b = bountyOnBob(2, 100);
        // The creator of a bounty cannot accept it.
        assertFalse(bm.acceptBounty(b.getId(), server.player("Alice")));
        cmd("Carl", "/bounty");
        server.click("Carl", 9, 0);
        assertTrue(saw("[Carl] [🎯 BountyBoard] Mission Élimination de Bob acceptée !"));
        // Accepting closes Carl's screen: his field_7512 becomes null.
        assertNull(server.player("Carl").field_7512);
        cmd("Dave", "/bounty");
        server.click("Dave", 9, 0);
        server.kill("Alice", "Bob");
        server.kill("Carl", "Dave");
        // Alice has not accepted the bounty and Dave is not the target, so neither kill counts.
        assertEquals(0, b.getKillProgress());
        server.kill("Dave", "Bob");
        server.kill("Carl", "Bob");
        // Dave's kill makes 1 of 2 and Carl's makes 2; only the hunter who completes the bounty is
        // paid, 95 of the 100 reward, and Dave gets nothing.
        assertEquals(Bounty.Status.COMPLETED, b.getStatus());
        assertEquals("Carl", b.getExecutorName());
        assertEquals(95.0, balance("Carl"));
        assertEquals(0.0, balance("Dave"));
        assertTrue(saw("[Alice] [🎯 BountyBoard] Votre prime Élimination de Bob a été accomplie par Carl !"));
        assertTrue(saw("[all] [🎯 BountyBoard] Carl a accompli la prime Élimination de Bob"));
        // A completed bounty pays nothing further.
        server.kill("Carl", "Bob");
        assertEquals(95.0, balance("Carl"));
    }

    @Test
    void cancellingRefundsTheRewardButNotTheTax() {
        server.op("Carl");
        for (int i = 0; i < 5; i++) bountyOnBob(1, 100);
        // Five bounties of 100 cost 5 × 110 = 550, which leaves 450.
        assertEquals(450.0, balance("Alice"));

        cmd("Alice", "/bounty");
        server.click("Alice", 9, 0);
        assertEquals(5, bm.getActiveBounties().size());
        // The left click above left all 5 bounties; the right click cancels the one in slot 9 and
        // refunds its 100 but not its 10 of tax: 450 + 100 = 550.
        server.click("Alice", 9, 1);
        assertEquals(4, bm.getActiveBounties().size());
        assertEquals(550.0, balance("Alice"));

        cmd("Alice", "/bounty");
        // Slot 51 opens Alice's own bounties, where each bounty sits at the slot equal to its
        // index in getPlayerBounties.
        server.click("Alice", 51, 0);
        server.click("Alice", bm.getPlayerBounties(server.player("Alice").method_5667()).indexOf(bm.getActiveBounties().get(0)), 1);
        assertEquals(3, bm.getActiveBounties().size());

        // With 3 bounties active the valid numbers are 1 to 3, so 4 is refused and the active ones
        // are listed.
        assertEquals(0, cmd("Alice", "/bounty cancel 4"));
        assertTrue(saw("[Alice] [🎯] Numéro invalide. Vos primes actives :"));
        assertEquals(1, cmd("Alice", "/bounty cancel 1"));
        // annuler is an alias of cancel; number 1 works twice because the bounties that remain are
        // numbered again from 1.
        assertEquals(1, cmd("Alice", "/bounty annuler 1"));
        // Without a number, the usage line is shown, yet the command still returns 1.
        assertEquals(1, cmd("Alice", "/bounty cancel"));
        assertTrue(saw("[Alice] [🎯] Usage : /bounty cancel <numéro>"));
        assertEquals(1, bm.getActiveBounties().size());

        UUID last = bm.getActiveBounties().get(0).getId();
        assertFalse(bm.cancelBounty(last, server.player("Bob")));
        assertTrue(saw("[Bob] [🎯 BountyBoard] Vous ne pouvez annuler que vos propres primes."));
        // Bob has no op level, so the admin form returns 0.
        assertEquals(0, cmd("Bob", "/bounty admin cancel " + last));
        assertEquals(0, cmd("Carl", "/bounty admin cancel " + UUID.randomUUID()));
        assertTrue(saw("[Carl] Prime introuvable."));
        assertEquals(1, cmd("Carl", "/bounty admin cancel " + last));
        assertTrue(bm.getActiveBounties().isEmpty());
        // All five rewards came back but the five taxes of 10 did not: 1000 - 50 = 950; Carl, who
        // cancelled as admin, receives nothing.
        assertEquals(950.0, balance("Alice"));
        assertEquals(0.0, balance("Carl"));
    }

    @Test
    void helpAndList() {
        assertEquals(1, cmd("Bob", "/bounty list"));
        assertTrue(saw("[Bob] [🎯] Aucune prime active."));
        bountyOnBob(3, 100);
        assertEquals(1, cmd("Bob", "/bounty list"));
        assertTrue(saw("[Bob] [🎯] === Primes Actives (1) ==="));
        // Duration 0 is listed as Illimitée, next to a progress of 0 of 3.
        assertTrue(saw("[Bob] ⚔ Élimination de Bob - ") && saw("(0/3) - Illimitée"));
        assertEquals(1, cmd("Bob", "/bounty help"));
        assertTrue(saw("[Bob] /bounty cancel <n°> - Annuler une de vos primes"));
        // Only operators see the admin line.
        assertFalse(saw("/bounty admin cancel <uuid>"));
        server.op("Bob");
        cmd("Bob", "/bounty help");
        assertTrue(saw("[Bob] /bounty admin cancel <uuid> - Forcer une annulation"));
    }

    @Test
    void creationCooldownAndPerPlayerLimit() {
        bountyOnBob(1, 10);
        bm.creationCooldownMs = 60_000;
        // canCreate returns a refusal text; a cooldown of 60000 ms blocks a new bounty right after
        // the one just made.
        assertTrue(bm.canCreate(server.player("Alice"), 10).startsWith("§cAttendez encore"));
        bm.creationCooldownMs = 0;
        for (int i = 0; i < 4; i++) bountyOnBob(1, 10);
        // Five bounties reach the default limit of 5; an amount of 5 is refused as below the
        // minimum.
        assertTrue(bm.canCreate(server.player("Alice"), 10).contains("limite de §e5"));
        assertTrue(bm.canCreate(server.player("Alice"), 5).contains("Montant minimum"));
    }

    @Test
    void expiredBountiesAreRefundedOnTheMinuteTick() throws Exception {
        // Kept from before the stop; the player's UUID still reads the right balance after the
        // restart.
        class_3222 alice = server.player("Alice");
        Bounty b = bountyOnBob(1, 100);
        server.stop();
        String json = Files.readString(data("bounties.json"));
        // Duration 0 was saved as expiresAt 0; rewriting it to 1000 gives a deadline that is long
        // past.
        Files.writeString(data("bounties.json"), json.replaceAll("\"expiresAt\": 0", "\"expiresAt\": 1000"));
        start();
        join("Alice");
        // After 1199 ticks nothing has happened yet; the expiry check runs on tick 1200.
        server.tick(1199);
        assertEquals(890.0, balance("Alice"));
        server.tick(1);
        assertEquals(Bounty.Status.EXPIRED, mod().getBountyManager().getBounty(b.getId()).getStatus());
        // The 100 reward is refunded and the tax is not: 890 + 100 = 990.
        assertEquals(990.0, mod().getEconomy().getBalance(alice.method_5667()));
        assertTrue(saw("[Alice] [🎯 BountyBoard] La prime Élimination de Bob a expiré."));
    }

    @Test
    void bountiesSurviveARestartAndResourceEntriesAreSkipped() throws Exception {
        Bounty b = bountyOnBob(3, 100);
        // Progress set before the stop shows that saving keeps it.
        b.setKillProgress(1);
        server.stop();
        String json = Files.readString(data("bounties.json"));
        // Puts a RESOURCE entry at the front of the saved array; loading skips it, so only one
        // active bounty remains.
        Files.writeString(data("bounties.json"), json.replaceFirst("\\[", "[{\"type\": \"RESOURCE\", \"title\": \"Bois\"},"));
        start();
        assertEquals(1, mod().getBountyManager().getActiveBounties().size());
        Bounty loaded = mod().getBountyManager().getBounty(b.getId());
        assertEquals("Élimination de Bob", loaded.getTitle());
        assertEquals(1, loaded.getKillProgress());
        assertEquals(3, loaded.getKillCount());
        assertEquals(100.0, loaded.getReward());
    }
}
