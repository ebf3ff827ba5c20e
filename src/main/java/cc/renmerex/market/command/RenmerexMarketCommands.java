/*
 * Registers three Brigadier command trees (/ah, /shop and /coins) and turns each branch into a
 * call on the managers reached through RenmerexMarket.getInstance(), which means that singleton
 * must be ready before any command runs. Each tree is a literal root whose bare form acts on the
 * calling player, with sub-literals and typed arguments chained through then and gated by requires
 * predicates. Handlers return 1 when the action went through and 0 when they refused or had no
 * player, and they report back either to the player or as feedback to the command source. No state
 * lives in this class; every balance, listing, price and shop event is read from or written to the
 * managers.
 */
package cc.renmerex.market.command;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.auction.AuctionListing;
import cc.renmerex.market.auction.AuctionManager;
import cc.renmerex.market.economy.EconomyManager;
import cc.renmerex.market.gui.AuctionScreenHandler;
import cc.renmerex.market.gui.ShopScreenHandler;
import cc.renmerex.market.shop.ShopManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.class_747;
import net.minecraft.class_7923;

/**
 * RenmerexMarketCommands — all server-side commands (3 systems).
 *
 * AUCTION:
 *   /ah                             → open global auction house GUI
 *   /ah sell <price>                → sell held item at fixed price
 *   /ah reload [ADMIN]              → reload config
 *   /ah balance                     → check Renmerex Coins balance
 *
 * SHOP:
 *   /shop                           → open dynamic shop GUI
 *   /shop setprice <item> <price>   → [ADMIN] fix a price
 *   /shop deal <item>               → [ADMIN] set deal of the day
 *   /shop happyhour [minutes]       → [ADMIN] start happy hour
 *   /shop status                    → [ADMIN] show market status
 *
 * ECONOMY:
 *   /coins                          → show own balance
 *   /coins give <player> <amount>   → [ADMIN] add coins
 *   /coins take <player> <amount>   → [ADMIN] remove coins
 *   /coins set <player> <amount>    → [ADMIN] fix balance
 *   /coins check <player>           → [ADMIN] check balance
 *   /coins pay <player> <amount>    → send coins to player
 */
public class RenmerexMarketCommands {

    /**
     * Adds the three roots to the given dispatcher, one helper per root; the other two parameters
     * are accepted but not read here.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher,
                                  class_7157 registryAccess,
                                  class_2170.class_5364 environment) {
        registerAHCommands(dispatcher);
        registerShopCommands(dispatcher);
        registerBalanceCommands(dispatcher);
    }

    // ─── /ah ──────────────────────────────────────────────────────────────────
    private static void registerAHCommands(CommandDispatcher<class_2168> dispatcher) {
        // The bare /ah, sell, balance and reload all hang off one literal, so Brigadier chooses
        // the branch from the first word after ah.
        dispatcher.register(class_2170.method_9247("ah")
            .executes(ctx -> {
                class_3222 player = ctx.getSource().method_44023();
                // A null player from the source makes the command return 0 without opening
                // anything; the same guard appears in every player-only branch below.
                if (player == null) return 0;
                openAuctionGUI(player);
                return 1;
            })
            .then(class_2170.method_9247("sell")
                .then(class_2170.method_9244("price", DoubleArgumentType.doubleArg(0.01))
                    .executes(ctx -> {
                        class_3222 player = ctx.getSource().method_44023();
                        if (player == null) return 0;
                        // The argument was declared with doubleArg(0.01), so Brigadier rejects
                        // prices below 0.01 while parsing and this handler only sees values of at
                        // least 0.01; the config bounds are checked later in handleAHSell.
                        double price = DoubleArgumentType.getDouble(ctx, "price");
                        return handleAHSell(player, price);
                    })))
            .then(class_2170.method_9247("balance")
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) return 0;
                    // Reads the same balance as the bare /coins and only prints it in a different
                    // format.
                    double bal = RenmerexMarket.getInstance().getEconomy().getBalance(player);
                    player.method_7353(class_2561.method_43470("§6Votre solde : §a" + EconomyManager.format(bal)), false);
                    return 1;
                }))
            .then(class_2170.method_9247("reload")
                .requires(src -> src.method_9259(3))
                .executes(ctx -> {
                    // Only sources that pass the requires(3) predicate reach this; the feedback's
                    // true flag is the second argument to the source's feedback call, which the
                    // read-only queries below pass as false.
                    RenmerexMarket.getInstance().reload();
                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aRenmerexMarket rechargé !"), true);
                    return 1;
                }))
        );
    }

    /**
     * Opens a screen whose handler is built by the lambda when the screen is created; the final 0
     * handed to AuctionScreenHandler is fixed, so /ah always starts the handler from that value.
     */
    private static void openAuctionGUI(class_3222 player) {
        player.method_17355(new class_747(
            (syncId, inv, p) -> new AuctionScreenHandler(syncId, inv, (class_3222) p, 0),
            class_2561.method_43470("§5§l✦ Renmerex Auction House ✦")
        ));
    }

    /**
     * Validates in a fixed order: config price range, then the held item, then the manager's
     * limit. Only after all three pass is the held stack changed, so each refusal leaves the
     * player's hand untouched.
     */
    private static int handleAHSell(class_3222 player, double price) {
        RenmerexMarket mod = RenmerexMarket.getInstance();
        double minPrice = mod.getConfig().ahMinPrice;
        double maxPrice = mod.getConfig().ahMaxPrice;

        // Both bounds are inclusive for acceptance: with an ahMinPrice of 10 and an ahMaxPrice of
        // 1000, a price of 10 or 1000 passes, while 9.99 fails here before the hand is even looked
        // at.
        if (price < minPrice) {
            player.method_7353(class_2561.method_43470("§cPrix minimum : " + EconomyManager.format(minPrice)), false);
            return 0;
        }
        if (price > maxPrice) {
            player.method_7353(class_2561.method_43470("§cPrix maximum : " + EconomyManager.format(maxPrice)), false);
            return 0;
        }

        // The stack held in hand is what gets listed, so a player must hold the item when running
        // the command.
        class_1799 hand = player.method_6047();
        if (hand.method_7960()) {
            player.method_7353(class_2561.method_43470("§cTenez l'item à vendre dans la main !"), false);
            return 0;
        }

        // The listing stores the seller's method_5667 value and display name together with the
        // held stack and price; the name is read at sale time, so a later rename does not change
        // it.
        AuctionListing listing = new AuctionListing(
            player.method_5667(), player.method_5477().getString(), hand, price
        );
        AuctionManager ah = mod.getAuctionManager();
        // When addListing returns false nothing has been changed yet. The message puts that
        // refusal down to the per-player limit and prints getMaxPerPlayer in it.
        if (!ah.addListing(listing)) {
            player.method_7353(class_2561.method_43470("§cVous avez atteint la limite de " + ah.getMaxPerPlayer() + " annonces !"), false);
            return 0;
        }

        // Read the name before emptying the stack, an empty stack reports air
        String itemName = hand.method_7909().method_7848().getString();
        // Runs only after the listing was accepted; done earlier, a refused sale would still have
        // removed the item from the hand.
        player.method_6047().method_7939(0);
        player.method_7353(class_2561.method_43470("§a✔ §e" + itemName + " §amis en vente pour §6" + EconomyManager.format(price) + " §a🪙 Renmerex Coins !"), false);
        return 1;
    }

    // ─── /shop ────────────────────────────────────────────────────────────────
    private static void registerShopCommands(CommandDispatcher<class_2168> dispatcher) {
        // The bare /shop opens the GUI for any player, while setprice, deal and happyhour need
        // requires(3) and status needs requires(2).
        dispatcher.register(class_2170.method_9247("shop")
            .executes(ctx -> {
                class_3222 player = ctx.getSource().method_44023();
                if (player == null) return 0;
                openShopGUI(player);
                return 1;
            })
            .then(class_2170.method_9247("setprice")
                .requires(src -> src.method_9259(3))
                .then(class_2170.method_9244("item", StringArgumentType.word())
                    .then(class_2170.method_9244("price", DoubleArgumentType.doubleArg(0))
                        .executes(ctx -> {
                            String itemStr = StringArgumentType.getString(ctx, "item");
                            double price   = DoubleArgumentType.getDouble(ctx, "price");
                            // A string that does not parse as an id gives null and is refused here
                            // before any registry lookup.
                            class_2960 id  = class_2960.method_12829(itemStr);
                            if (id == null) { ctx.getSource().method_9213(class_2561.method_43470("Item invalide: " + itemStr)); return 0; }
                            var item = class_7923.field_41178.method_10223(id);
                            // An unregistered id gives the registry's default, air, and is refused
                            // the same way.
                            if (!id.equals(class_7923.field_41178.method_10221(item))) { ctx.getSource().method_9213(class_2561.method_43470("Item invalide: " + itemStr)); return 0; }
                            // Reached only with an id that maps back to itself, so the price
                            // manager never gets a price for the registry's default item; a price
                            // of 0 is allowed by doubleArg(0).
                            RenmerexMarket.getInstance().getPriceManager().setBasePrice(item, price);
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§aPrix de §e" + itemStr + " §afixé à §6" + EconomyManager.format(price)), true);
                            return 1;
                        }))))
            .then(class_2170.method_9247("deal")
                .requires(src -> src.method_9259(3))
                .then(class_2170.method_9244("item", StringArgumentType.word())
                    .executes(ctx -> {
                        String itemStr = StringArgumentType.getString(ctx, "item");
                        class_2960 id  = class_2960.method_12829(itemStr);
                        // Deal refuses a null id but does no round-trip check; an id that parses
                        // but names no item goes on to the isSellable test.
                        if (id == null) { ctx.getSource().method_9213(class_2561.method_43470("Item invalide")); return 0; }
                        var item = class_7923.field_41178.method_10223(id);
                        // The deal is accepted only for items the price manager treats as
                        // sellable, so it cannot name an item with no loaded price.
                        if (!RenmerexMarket.getInstance().getPriceManager().isSellable(item)) {
                            ctx.getSource().method_9213(class_2561.method_43470("Item non vendable: " + itemStr));
                            return 0;
                        }
                        RenmerexMarket.getInstance().getShopManager().setDealOfTheDay(item);
                        // The multiplier is cast to int for the announcement, so 1.5 prints as x1
                        // and 2.0 as x2, while the value held by the shop manager is unchanged.
                        double mult = RenmerexMarket.getInstance().getShopManager().getDealMultiplier();
                        // Two messages are sent: an announcement through the server reached from
                        // the source, and the usual feedback to the source.
                        ctx.getSource().method_9211().method_3760().method_43514(
                            class_2561.method_43470("§6§l[Deal du Jour] §e" + itemStr + " §fse vend maintenant §6x" + (int)mult + " §fson prix !"), false);
                        ctx.getSource().method_9226(() -> class_2561.method_43470("§aDeal fixé : §e" + itemStr), true);
                        return 1;
                    })))
            .then(class_2170.method_9247("happyhour")
                .requires(src -> src.method_9259(3))
                .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1, 120))
                    .executes(ctx -> {
                        // IntegerArgumentType.integer(1, 120) makes Brigadier refuse 0 or 121
                        // while parsing, so startHappyHour only sees 1 to 120 from this branch.
                        int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                        RenmerexMarket.getInstance().getShopManager().startHappyHour(minutes);
                        // The multiplier is printed as a double here, unlike deal, so 1.5 shows as
                        // x1.5 and 2 shows as x2.0.
                        double mult = RenmerexMarket.getInstance().getShopManager().getHappyHourMultiplier();
                        ctx.getSource().method_9211().method_3760().method_43514(
                            class_2561.method_43470("§a§l[HAPPY HOUR] §fDémarré ! Prix x" + mult + " pendant " + minutes + "min !"), false);
                        ctx.getSource().method_9226(() -> class_2561.method_43470("§aHappy Hour démarrée."), true);
                        return 1;
                    }))
                .executes(ctx -> {
                    // Without minutes the happy hour lasts 30 minutes and only the source gets
                    // feedback; no announcement is sent to others.
                    RenmerexMarket.getInstance().getShopManager().startHappyHour(30);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aHappy Hour démarrée (30 min)."), true);
                    return 1;
                }))
            .then(class_2170.method_9247("status")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // The status text is built inside the feedback supplier, so each value is read
                    // when that supplier is called.
                    RenmerexMarket mod = RenmerexMarket.getInstance();
                    ShopManager shop = mod.getShopManager();
                    // String.format with %,d groups digits by the default locale, for example
                    // 12500 becoming 12,500 in English, and it needs integral values from the
                    // world goal getters or it throws.
                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                        "§8══ §6RenmerexMarket Status §8══\n" +
                        "§fHappy Hour : " + (shop.isHappyHourActive() ? "§aActive (" + shop.getHappyHourRemainingSeconds() + "s)" : "§cInactive") + "\n" +
                        "§fDeal du Jour : " + (shop.getDealOfTheDay() != null ? "§e" + class_7923.field_41178.method_10221(shop.getDealOfTheDay()) : "§7Aucun") + "\n" +
                        "§fObjectif mondial : §e" + String.format("%,d", shop.getWorldGoalProgress()) + " §f/ §e" + String.format("%,d", shop.getWorldGoalTarget()) + "\n" +
                        "§fPrix chargés : §e" + mod.getPriceManager().getSellableItems().size() + "\n" +
                        "§fAnnonces AH : §e" + mod.getAuctionManager().getAllListings().size()
                    ), false);
                    return 1;
                }))
        );
    }

    /**
     * Same pattern as openAuctionGUI, but the shop handler gets no extra starting value.
     */
    private static void openShopGUI(class_3222 player) {
        player.method_17355(new class_747(
            (syncId, inv, p) -> new ShopScreenHandler(syncId, inv, (class_3222) p),
            class_2561.method_43470("§8✦ §6Marché Royal §8✦")
        ));
    }

    // ─── /coins ───────────────────────────────────────────────────────────────
    private static void registerBalanceCommands(CommandDispatcher<class_2168> dispatcher) {
        // The bare /coins works for any player; give, take and set need requires(3), check needs
        // requires(2), and pay has no requires predicate.
        dispatcher.register(class_2170.method_9247("coins")
            .executes(ctx -> {
                class_3222 player = ctx.getSource().method_44023();
                if (player == null) return 0;
                double bal = RenmerexMarket.getInstance().getEconomy().getBalance(player);
                player.method_7353(class_2561.method_43470("§6§l🪙 Renmerex Coins §8| §fSolde : §a" + EconomyManager.format(bal)), false);
                return 1;
            })
            .then(class_2170.method_9247("give")
                .requires(src -> src.method_9259(3))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0.01))
                        .executes(ctx -> {
                            // The target is resolved from the player argument; if that fails,
                            // Brigadier reports the error and the handler body never runs.
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            double amount = DoubleArgumentType.getDouble(ctx, "amount");
                            RenmerexMarket.getInstance().getEconomy().deposit(target, amount);
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§a+" + EconomyManager.format(amount) + " à §e" + target.method_5477().getString()), true);
                            target.method_7353(class_2561.method_43470("§aVous avez reçu §6" + EconomyManager.format(amount) + " §a🪙 Renmerex Coins !"), false);
                            return 1;
                        }))))
            .then(class_2170.method_9247("take")
                .requires(src -> src.method_9259(3))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0.01))
                        .executes(ctx -> {
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            double amount = DoubleArgumentType.getDouble(ctx, "amount");
                            // withdraw returns false on failure, and then only the command source
                            // is told. The target is sent no message on either path.
                            boolean ok = RenmerexMarket.getInstance().getEconomy().withdraw(target, amount);
                            if (!ok) { ctx.getSource().method_9213(class_2561.method_43470("Solde insuffisant.")); return 0; }
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§c-" + EconomyManager.format(amount) + " à §e" + target.method_5477().getString()), true);
                            return 1;
                        }))))
            .then(class_2170.method_9247("set")
                .requires(src -> src.method_9259(3))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0))
                        .executes(ctx -> {
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            double amount = DoubleArgumentType.getDouble(ctx, "amount");
                            // Unlike give and take, set passes the target's method_5667 value
                            // rather than the player object; doubleArg(0) lets the balance be set
                            // to exactly 0.
                            RenmerexMarket.getInstance().getEconomy().setBalance(target.method_5667(), amount);
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§aSolde de §e" + target.method_5477().getString() + " §afixé à §6" + EconomyManager.format(amount)), true);
                            return 1;
                        }))))
            .then(class_2170.method_9247("check")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> {
                        // Reads any online player's balance and reports it only to the source,
                        // with false as the feedback flag.
                        class_3222 target = class_2186.method_9315(ctx, "player");
                        double bal = RenmerexMarket.getInstance().getEconomy().getBalance(target);
                        ctx.getSource().method_9226(() -> class_2561.method_43470("§6🪙 " + target.method_5477().getString() + " : §a" + EconomyManager.format(bal)), false);
                        return 1;
                    })))
            .then(class_2170.method_9247("pay")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0.01))
                        .executes(ctx -> {
                            // Pay needs a player sender because the amount is taken from the
                            // sender's own balance.
                            class_3222 from   = ctx.getSource().method_44023();
                            if (from == null) return 0;
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            double amount = DoubleArgumentType.getDouble(ctx, "amount");
                            // Sender and target are compared by their method_5667 values, so
                            // paying oneself is refused before transfer is called and no balance
                            // changes.
                            if (from.method_5667().equals(target.method_5667())) {
                                from.method_7353(class_2561.method_43470("§cVous ne pouvez pas vous payer vous-même !"), false);
                                return 0;
                            }
                            // transfer receives the method_5667 values of both players and returns
                            // false when it refuses, with the message putting that down to the
                            // sender's balance; on false neither player is notified of a transfer.
                            boolean ok = RenmerexMarket.getInstance().getEconomy().transfer(from.method_5667(), target.method_5667(), amount);
                            if (!ok) { from.method_7353(class_2561.method_43470("§cSolde insuffisant !"), false); return 0; }
                            // Both parties are told only after transfer returned true, each with
                            // the other's display name.
                            from.method_7353(class_2561.method_43470("§aVous avez envoyé §6" + EconomyManager.format(amount) + " §aà §e" + target.method_5477().getString()), false);
                            target.method_7353(class_2561.method_43470("§aVous avez reçu §6" + EconomyManager.format(amount) + " §ade §e" + from.method_5477().getString()), false);
                            return 1;
                        }))))
        );
    }
}
