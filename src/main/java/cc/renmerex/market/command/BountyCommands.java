/*
 * Registers the bounty command tree and its aliases, and turns each subcommand into a call on the
 * shared BountyManager from RenmerexMarket.getInstance() or into chat lines for the caller. Every
 * executor first fetches the source's player and returns 0 without acting when that is null. The
 * bare command opens the board screen, help and list print text, and cancel and annuler map a
 * 1-based number onto the caller's active bounties. The admin branch cancels any bounty by UUID,
 * and executors return 1 on success and 0 on failure or bad input.
 */
package cc.renmerex.market.command;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.economy.EconomyManager;
import cc.renmerex.market.gui.BountyScreenHandler;
import cc.renmerex.market.manager.BountyManager;
import cc.renmerex.market.model.Bounty;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.class_747;

public class BountyCommands {

    /**
     * Builds the whole tree as one literal root, registers it, then adds aliases that point back
     * to it.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 access, class_2170.class_5364 env) {

        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("bounty")
                .executes(ctx -> { // /bounty → GUI
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) return 0;
                    openGui(player);
                    return 1;
                })
                .then(class_2170.method_9247("help").executes(ctx -> { // /bounty help
                    class_3222 p = ctx.getSource().method_44023(); if (p == null) return 0;
                    sendHelp(p);
                    return 1;
                }))
                .then(class_2170.method_9247("list").executes(ctx -> { // /bounty list
                    class_3222 p = ctx.getSource().method_44023(); if (p == null) return 0;
                    listBounties(p);
                    return 1;
                }))
                .then(class_2170.method_9247("cancel") // /bounty cancel <n°>
                        .then(class_2170.method_9244("numero", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    class_3222 p = ctx.getSource().method_44023();
                                    if (p == null) return 0;
                                    // The argument's minimum of 1 keeps index at 0 or above;
                                    // /bounty cancel 2 gives index 1, the second entry in the
                                    // caller's numbered active list.
                                    int index = IntegerArgumentType.getInteger(ctx, "numero") - 1;
                                    return cancelByIndex(p, index);
                                }))
                        .executes(ctx -> { // /bounty cancel (sans arg → erreur)
                            class_3222 p = ctx.getSource().method_44023(); if (p == null) return 0;
                            showCancelHelp(p);
                            return 1;
                        }))
                .then(class_2170.method_9247("annuler") // /bounty annuler <n°>
                        .then(class_2170.method_9244("numero", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    class_3222 p = ctx.getSource().method_44023();
                                    if (p == null) return 0;
                                    int index = IntegerArgumentType.getInteger(ctx, "numero") - 1;
                                    return cancelByIndex(p, index);
                                })))
                .then(class_2170.method_9247("admin")
                        .requires(src -> src.method_9259(3)) // OP uniquement
                        .then(class_2170.method_9247("cancel")
                                .then(class_2170.method_9244("uuid", StringArgumentType.string())
                                        .executes(ctx -> {
                                            class_3222 p = ctx.getSource().method_44023();
                                            if (p == null) return 0;
                                            String uuidStr = StringArgumentType.getString(ctx, "uuid");
                                            // A malformed string makes UUID.fromString throw
                                            // IllegalArgumentException, answered with the
                                            // invalid-UUID message; a well-formed id with no
                                            // bounty gets the not-found message; both return 0.
                                            try {
                                                UUID id = UUID.fromString(uuidStr);
                                                Bounty b = RenmerexMarket.getInstance().getBountyManager().getBounty(id);
                                                if (b == null) { p.method_7353(class_2561.method_43470("§cPrime introuvable."), false); return 0; }
                                                // Passes the admin as the acting player; what
                                                // happens to the bounty's reward is left to
                                                // BountyManager.
                                                RenmerexMarket.getInstance().getBountyManager().cancelBounty(id, p);
                                                return 1;
                                            } catch (IllegalArgumentException e) {
                                                p.method_7353(class_2561.method_43470("§cUUID invalide."), false);
                                                return 0;
                                            }
                                        }))));

        dispatcher.register(root);

        // The aliases redirect to the registered "bounty" node, so this loop must run after
        // dispatcher.register(root); before that, getChild returns nothing to redirect to. A bare
        // alias runs the command of "bounty" itself, since a redirect alone only carries on to
        // its children.
        for (String alias : new String[]{"bb", "chasseprime", "prime"}) {
            dispatcher.register(class_2170.method_9247(alias)
                    .executes(dispatcher.getRoot().getChild("bounty").getCommand())
                    .redirect(dispatcher.getRoot().getChild("bounty")));
        }
    }

    public static void openGui(class_3222 player) {
        // The factory receives the sync id and inventory when the screen opens and casts its
        // player argument back to class_3222 for BountyScreenHandler; the second argument is the
        // screen title.
        player.method_17355(new class_747((syncId, inv, p) -> new BountyScreenHandler(syncId, inv, (class_3222)p), class_2561.method_43470("§8[§6🎯 BountyBoard§8]")));
    }

    private static void sendHelp(class_3222 p) {
        BountyManager bm = RenmerexMarket.getInstance().getBountyManager();
        p.method_7353(class_2561.method_43470("§8§m══════════════════════════════"), false);
        p.method_7353(class_2561.method_43470("§6§l    🎯 BountyBoard - Aide"), false);
        p.method_7353(class_2561.method_43470("§8§m══════════════════════════════"), false);
        p.method_7353(class_2561.method_43470("§e/bounty §7- Ouvrir le tableau de chasse"), false);
        p.method_7353(class_2561.method_43470("§e/bounty list §7- Voir les primes dans le chat"), false);
        p.method_7353(class_2561.method_43470("§e/bounty cancel <n°> §7- Annuler une de vos primes"), false);
        // Reads taxRate straight from the manager on each call, so a changed rate shows on the
        // next help.
        p.method_7353(class_2561.method_43470("§7Taxe de création : §c" + bm.taxRate + "%"), false);
        // The admin line is shown only to players passing the same level 3 that the admin branch
        // requires.
        if (p.method_5687(3))
            p.method_7353(class_2561.method_43470("§c/bounty admin cancel <uuid> §7- Forcer une annulation"), false);
        p.method_7353(class_2561.method_43470("§7Aliases : §e/bb, /chasseprime, /prime"), false);
        p.method_7353(class_2561.method_43470("§8§m══════════════════════════════"), false);
    }

    private static void listBounties(class_3222 p) {
        // An empty list gets a single notice; otherwise a header with the count, then one line per
        // bounty with title, formatted reward, progress and time left.
        List<Bounty> actives = RenmerexMarket.getInstance().getBountyManager().getActiveBounties();
        if (actives.isEmpty()) {
            p.method_7353(class_2561.method_43470("§8[§6🎯§8] §7Aucune prime active."), false);
            return;
        }
        p.method_7353(class_2561.method_43470("§8[§6🎯§8] §6=== Primes Actives (" + actives.size() + ") ==="), false);
        for (Bounty b : actives) {
            p.method_7353(class_2561.method_43470(
                    "§c⚔ §e" + b.getTitle() +
                            " §7- §a" + EconomyManager.format(b.getReward()) +
                            " §7(" + b.getProgressString() + ")" +
                            " §7- " + b.getTimeRemaining()
            ), false);
        }
    }

    private static int cancelByIndex(class_3222 p, int index) {
        BountyManager bm = RenmerexMarket.getInstance().getBountyManager();
        // Numbers are positions in this freshly filtered list, built with the same filter as
        // showCancelHelp so the numbers shown there match; since it is rebuilt each call, a number
        // can point elsewhere once one of the caller's bounties stops being active.
        List<Bounty> mine = bm.getPlayerBounties(p.method_5667())
                .stream().filter(Bounty::isActive).toList();
        // An out-of-range number, for example 3 when the caller has two active bounties, prints
        // titles numbered from 1 and returns 0; with none active only the header line prints.
        if (index < 0 || index >= mine.size()) {
            p.method_7353(class_2561.method_43470("§8[§6🎯§8] §cNuméro invalide. Vos primes actives :"), false);
            for (int i = 0; i < mine.size(); i++)
                p.method_7353(class_2561.method_43470("§e" + (i+1) + ". §f" + mine.get(i).getTitle()), false);
            return 0;
        }
        // Cancels by id rather than by position, so the manager acts on the bounty the number
        // named at this moment.
        bm.cancelBounty(mine.get(index).getId(), p);
        return 1;
    }

    private static void showCancelHelp(class_3222 p) {
        p.method_7353(class_2561.method_43470("§8[§6🎯§8] §cUsage : /bounty cancel <numéro>"), false);
        List<Bounty> mine = RenmerexMarket.getInstance().getBountyManager()
                .getPlayerBounties(p.method_5667()).stream().filter(Bounty::isActive).toList();
        // Same 1-based numbering as cancelByIndex, with rewards added so the caller can choose
        // which to cancel.
        for (int i = 0; i < mine.size(); i++)
            p.method_7353(class_2561.method_43470("§e" + (i+1) + ". §f" + mine.get(i).getTitle() + " §7- §a" + EconomyManager.format(mine.get(i).getReward())), false);
    }
}
