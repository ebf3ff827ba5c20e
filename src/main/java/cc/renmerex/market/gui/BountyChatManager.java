/*
 * Runs a chat-driven step machine that builds a kill-player bounty one answer at a time.
 * interceptIfWaiting sees each chat message; when BountyManager holds a session for the sender, it
 * takes the message and either cancels the session or schedules processStep on the server thread.
 * processStep reads session.step, validates the input for that step, stores it in the session and
 * advances the step. Invalid input leaves the step unchanged, so the player can answer again.
 * After a valid duration, the session is ended and finalizeCreation asks BountyManager to create
 * the bounty.
 */
package cc.renmerex.market.gui;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.economy.EconomyManager;
import cc.renmerex.market.manager.BountyManager;
import cc.renmerex.market.model.BountyCreationSession;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * BountyChatManager — gère le flux de création de prime via le chat.
 *
 * Flux pour une prime KILL_PLAYER :
 *  PLAYER_TARGET → KILL_COUNT → REWARD → DURATION
 */
public class BountyChatManager {

    /**
     * The class holds only static helpers, so no instances are made.
     */
    private BountyChatManager() {}

    // ─── Point d'entrée : intercepte les messages du joueur ──────────────────

    public static boolean interceptIfWaiting(class_3222 player, String message) {
        BountyManager bm = RenmerexMarket.getInstance().getBountyManager();
        // Returns false, leaving the message untaken, for a player with no session in progress.
        if (!bm.hasSession(player.method_5667())) return false;

        String trimmed = message.trim();

        // The cancel words are matched case-insensitively on the trimmed text before any step sees
        // it, so "Annuler" ends the session at any step.
        if (trimmed.equalsIgnoreCase("annuler") || trimmed.equalsIgnoreCase("cancel")) {
            bm.endSession(player.method_5667());
            player.method_7353(class_2561.method_43470(prefix() + "§cCréation de prime annulée."), false);
            return true;
        }

        BountyCreationSession session = bm.getSession(player.method_5667());
        // A null session is treated like no session, and the message is not taken.
        if (session == null) return false;

        // The step runs later on the server thread with the captured session object; true is
        // returned at once, before the input is checked.
        player.method_5682().execute(() -> processStep(player, session, trimmed));
        return true;
    }

    // ─── Machine à états ─────────────────────────────────────────────────────

    private static void processStep(class_3222 player, BountyCreationSession session, String input) {
        BountyManager bm = RenmerexMarket.getInstance().getBountyManager();

        switch (session.step) {

            case PLAYER_TARGET -> {
                // The name is looked up among connected players; an offline name yields null and
                // the step repeats.
                class_3222 target = player.method_5682()
                    .method_3760().method_14566(input);

                if (target == null) {
                    player.method_7353(class_2561.method_43470(prefix() +
                        "§cJoueur introuvable. Retapez un nom valide ou §bannuler§c."), false);
                    return;
                }
                // The target is compared by UUID, so a differently written form of one's own name
                // is still rejected.
                if (target.method_5667().equals(player.method_5667())) {
                    player.method_7353(class_2561.method_43470(prefix() + "§cVous ne pouvez pas vous cibler vous-même !"), false);
                    return;
                }

                session.targetPlayerUUID = target.method_5667();
                // The stored name comes from the found player, not from the typed text.
                session.targetPlayerName = target.method_5477().getString();
                session.step = BountyCreationSession.Step.KILL_COUNT;

                player.method_7353(class_2561.method_43470(prefix() + "§eCible : §f" + session.targetPlayerName), false);
                player.method_7353(class_2561.method_43470(prefix() + "§eCombien de kills sont requis ? (ex: §f1§e)"), false);
            }

            case KILL_COUNT -> {
                try {
                    int count = Integer.parseInt(input);
                    // The accepted range is 1 to 100 inclusive: "0" or "101" re-prompts, and
                    // non-numbers fall to the catch below.
                    if (count < 1 || count > 100) {
                        player.method_7353(class_2561.method_43470(prefix() + "§cEntre 1 et 100 kills."), false);
                        return;
                    }
                    session.quantity = count;
                    session.step = BountyCreationSession.Step.REWARD;

                    player.method_7353(class_2561.method_43470(prefix() + "§eKills requis : §f" + count), false);
                    promptReward(player, bm);
                } catch (NumberFormatException e) {
                    player.method_7353(class_2561.method_43470(prefix() + "§cNombre invalide."), false);
                }
            }

            case REWARD -> {
                try {
                    // A decimal comma is accepted, so "12,5" becomes 12.5.
                    double reward = Double.parseDouble(input.replace(",", "."));
                    if (reward <= 0) {
                        player.method_7353(class_2561.method_43470(prefix() + "§cLe montant doit être positif."), false);
                        return;
                    }
                    // The check covers the reward plus the fee: if computeFee(500) returned 25, a
                    // balance of 520 is refused and 525 passes. No money is taken at this step.
                    double totalCost = reward + bm.computeFee(reward);
                    if (!RenmerexMarket.getInstance().getEconomy().has(player, totalCost)) {
                        double balance = RenmerexMarket.getInstance().getEconomy().getBalance(player);
                        player.method_7353(class_2561.method_43470(prefix() +
                            "§cInsuffisant ! Requis : §e" + EconomyManager.format(totalCost) +
                            " §c(vous avez §e" + EconomyManager.format(balance) + "§c)."), false);
                        return;
                    }
                    session.reward = reward;
                    session.step = BountyCreationSession.Step.DURATION;

                    player.method_7353(class_2561.method_43470(prefix() + "§eRécompense : §a" + EconomyManager.format(reward)), false);
                    // A max of 0 or less means no cap, and the cap part of the prompt is then left
                    // out.
                    int max = bm.maxDurationHours;
                    player.method_7353(class_2561.method_43470(prefix() +
                        "§eDurée en heures ? §70 = illimitée" + (max > 0 ? " | max " + max + "h" : "")), false);
                } catch (NumberFormatException e) {
                    player.method_7353(class_2561.method_43470(prefix() + "§cMontant invalide."), false);
                }
            }

            case DURATION -> {
                try {
                    int hours = Integer.parseInt(input);
                    if (hours < 0) {
                        player.method_7353(class_2561.method_43470(prefix() + "§cDurée négative invalide."), false);
                        return;
                    }
                    int max = bm.maxDurationHours;
                    // Example with max 72: 80 is refused, while 72 and 0 (unlimited) pass. With
                    // max 0, any non-negative value passes.
                    if (max > 0 && hours > max) {
                        player.method_7353(class_2561.method_43470(prefix() + "§cDurée max : §e" + max + "h§c."), false);
                        return;
                    }
                    session.duration = hours;
                    // The session is ended before creation, so if creation fails the player must
                    // start over rather than retry the last step.
                    bm.endSession(player.method_5667());
                    finalizeCreation(player, session, bm);
                } catch (NumberFormatException e) {
                    player.method_7353(class_2561.method_43470(prefix() + "§cNombre invalide (ex: §f24§c)."), false);
                }
            }
        }
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private static void promptReward(class_3222 player, BountyManager bm) {
        player.method_7353(class_2561.method_43470(prefix() + "§eQuel montant de récompense ? (ex: §f500§e)"), false);
        // taxRate is printed as a bare number followed by "%".
        player.method_7353(class_2561.method_43470(prefix() +
            "§7Taxe de publication : §c" + bm.taxRate + "% §7(non remboursée)"), false);
    }

    private static void finalizeCreation(class_3222 player, BountyCreationSession s, BountyManager bm) {
        boolean success = bm.createKillPlayerBounty(player,
            s.targetPlayerUUID, s.targetPlayerName,
            s.quantity, s.reward, s.duration);
        // Only a failure is reported from here.
        if (!success) {
            player.method_7353(class_2561.method_43470(prefix() + "§cUne erreur est survenue lors de la création."), false);
        }
    }

    private static String prefix() {
        // A colour-coded tag placed in front of every message in this flow.
        return "§8[§6🎯 BountyBoard§8] §r";
    }
}
