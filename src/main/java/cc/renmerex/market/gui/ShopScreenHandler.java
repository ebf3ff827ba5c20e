/*
 * Builds and drives a 54-slot chest menu in which a server player browses sellable items, ranked
 * by current price, and sells them. The constructor copies and sorts the catalogue once and
 * narrows it with the trimmed search term into sellableItems. build() then writes every slot, and
 * later changes rewrite only the affected slots through fillPricePage, setSearchButton or refresh.
 * method_7593 routes each click by slot index to paging, clearing the filter, chat search, the
 * spawner menu or a sale. pricePage indexes into sellableItems in 36-item pages, so it goes back
 * to 0 whenever the list is replaced.
 */
package cc.renmerex.market.gui;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.economy.EconomyManager;
import cc.renmerex.market.shop.ShopManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Menu marché principal.
 *
 * Layout 6 lignes (54 slots) :
 *   Ligne 0  (0-8)  : Bordure noire + Info(4)
 *   Lignes 1-4 (9-44) : Catalogue items (filtrable)
 *   Ligne 5  (45)   : Page précédente
 *   Ligne 5  (46)   : Deal du Jour (doré)
 *   Ligne 5  (47)   : Happy Hour / timer
 *   Ligne 5  (48)   : Objectif mondial
 *   Ligne 5  (49)   : Vendre tout l'inventaire
 *   Ligne 5  (50)   : Recherche par nom
 *   Ligne 5  (51)   : Boutique de spawners
 *   Ligne 5  (53)   : Page suivante
 */
public class ShopScreenHandler extends class_1707 {

    /**
     * Server player whose inventory is counted and emptied by sales, and who receives the chat
     * messages, deposits and reopened menus.
     */
    private final class_3222 player;
    /**
     * Zero-based page index: page p shows list indices p*36 through p*36+35.
     */
    private int pricePage = 0;

    /** Liste complète, ordonnée une fois pour toutes. */
    private final List<class_1792> allSellableItems;
    /** Liste filtrée affichée — identique à allSellableItems si searchTerm est vide. */
    private List<class_1792> sellableItems;
    /** Filtre de recherche courant (vide = pas de filtre). */
    private String searchTerm = "";

    private static final int GUI_ROWS       = 6;
    /**
     * The catalogue area is the half-open range 9..44, exactly 36 slots, so PRICE_START, PRICE_END
     * and PRICE_PAGE_SIZE must change together or the paging math in fillPricePage and method_7593
     * drifts out of step.
     */
    private static final int PRICE_START    = 9;
    private static final int PRICE_END      = 45;
    private static final int PRICE_PAGE_SIZE = 36;

    /**
     * Controls in the bottom row. Slot 52 has no constant, so it keeps the border written by
     * fillBorders.
     */
    private static final int SLOT_PREV      = 45;
    private static final int SLOT_DEAL      = 46;
    private static final int SLOT_HAPPY     = 47;
    private static final int SLOT_GOAL      = 48;
    private static final int SLOT_SELL_ALL  = 49;
    private static final int SLOT_SEARCH    = 50;
    private static final int SLOT_SPAWNERS  = 51;
    private static final int SLOT_NEXT      = 53;
    /**
     * Sits in the top border row and is overwritten after fillBorders runs.
     */
    private static final int SLOT_INFO      = 4;

    public ShopScreenHandler(int syncId, class_1661 playerInventory, class_3222 player) {
        // An empty term means no filter, so the full sorted catalogue is shown.
        this(syncId, playerInventory, player, "");
    }

    public ShopScreenHandler(int syncId, class_1661 playerInventory, class_3222 player, String searchTerm) {
        // The 54-slot backing inventory matches GUI_ROWS of 6 rows of 9.
        super(class_3917.field_17327, syncId, playerInventory,
              new class_1277(54), GUI_ROWS);
        this.player = player;
        // Null and whitespace-only terms both become "", so they count as no filter; " dirt " is
        // stored as "dirt".
        this.searchTerm = searchTerm == null ? "" : searchTerm.trim();

        this.allSellableItems = new ArrayList<>(
            RenmerexMarket.getInstance().getPriceManager().getSellableItems()
        );
        // Orders by descending current price, by negating it, and breaks ties by ascending
        // registry path. Prices 10, 25 and 25 put the two 25-priced items first, alphabetically.
        // Prices are read only here, so the order stays fixed while the menu is open even as
        // prices move.
        this.allSellableItems.sort(Comparator.comparingDouble(
            (class_1792 item) -> -RenmerexMarket.getInstance().getDynamicEconomy().getCurrentPrice(item)
        ).thenComparing(item -> class_7923.field_41178.method_10221(item).method_12832()));

        // Must follow the sort so the filtered list keeps the same price order.
        this.sellableItems = applyFilter(this.searchTerm);

        // Runs last because it reads searchTerm and sellableItems, which are set above.
        build();
    }

    /**
     * Case-insensitive substring match on either the registry path or the formatted display name.
     * A fresh list is always returned, so callers can replace sellableItems without touching
     * allSellableItems.
     */
    private List<class_1792> applyFilter(String term) {
        if (term == null || term.isEmpty()) return new ArrayList<>(allSellableItems);
        String lower = term.toLowerCase();
        List<class_1792> filtered = new ArrayList<>();
        for (class_1792 item : allSellableItems) {
            String id = class_7923.field_41178.method_10221(item).method_12832();
            String name = GuiUtil.formatItemName(item).toLowerCase();
            if (id.contains(lower) || name.contains(lower)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Order matters. clearAll and fillBorders lay the base, the setters then overwrite border
     * slots 4 and 46 to 51, and fillPricePage comes last because it decides slots 45 and 53.
     */
    private void build() {
        class_1277 inv = (class_1277) this.method_7629();
        clearAll(inv);
        fillBorders(inv);
        setInfoItem(inv);
        setDealItem(inv);
        setHappyHourItem(inv);
        setWorldGoalItem(inv);
        setSellAllButton(inv);
        setSearchButton(inv);
        setSpawnersButton(inv);
        fillPricePage(inv);
    }

    private void clearAll(class_1277 inv) {
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);
    }

    private void fillBorders(class_1277 inv) {
        for (int i = 0; i < PRICE_START; i++) inv.method_5447(i, GuiUtil.makeBlackBorder());
        // Covers the whole bottom row, 45 to 53, before the controls are placed on top.
        for (int i = PRICE_END; i < 54; i++) inv.method_5447(i, GuiUtil.makeBlackBorder());
    }

    private void setInfoItem(class_1277 inv) {
        ShopManager shop = RenmerexMarket.getInstance().getShopManager();
        List<String> lore = new ArrayList<>();
        lore.add("§7═══════════════════");
        lore.add("§fVendez vos items via ce menu.");
        lore.add("§7Les prix fluctuent selon la demande.");
        // The timer line appears only while happy hour is active.
        if (shop.isHappyHourActive()) {
            lore.add("§a✦ HAPPY HOUR ACTIVE (" + formatTime(shop.getHappyHourRemainingSeconds()) + ")");
        }
        inv.method_5447(SLOT_INFO, GuiUtil.makeItem(
            class_1802.field_8494, "§6§lMarché Royal",
            lore.toArray(new String[0])));
    }

    private void setDealItem(class_1277 inv) {
        ShopManager shop = RenmerexMarket.getInstance().getShopManager();
        class_1792 deal = shop.getDealOfTheDay();

        // With no deal set, the slot shows a placeholder and no price is computed.
        if (deal == null) {
            inv.method_5447(SLOT_DEAL, GuiUtil.makeItem(
                class_1802.field_8077, "§cDeal du Jour", "§7Aucun deal actif."));
            return;
        }

        double base  = RenmerexMarket.getInstance().getPriceManager().getBasePrice(deal);
        double mult  = shop.getDealMultiplier();
        // The boosted price is based on the base price, not the dynamic current price. Base 4 with
        // multiplier 2.5 shows 10, while the label casts the multiplier to int and reads "x2".
        double price = base * mult;

        // A new stack of the deal item carries the custom name and the lore as components.
        class_1799 item = new class_1799(deal);
        item.method_57379(class_9334.field_49631,
            class_2561.method_43470("§6§l★ Deal du Jour ★"));
        item.method_57379(class_9334.field_49632, new class_9290(List.of(
            class_2561.method_43470("§7═══════════════════"),
            class_2561.method_43470("§fItem : §e" + GuiUtil.formatItemName(deal)),
            class_2561.method_43470("§fPrix boosté : §a" + EconomyManager.format(price) + " §7(x" + (int)mult + ")"),
            class_2561.method_43470("§fPrix normal : §7" + EconomyManager.format(base)),
            class_2561.method_43470("§6Vendez ce soir pour plus de profit !")
        )));
        inv.method_5447(SLOT_DEAL, item);
    }

    private void setHappyHourItem(class_1277 inv) {
        ShopManager shop = RenmerexMarket.getInstance().getShopManager();
        boolean active = shop.isHappyHourActive();

        // The active variant shows the remaining time and the multiplier; the inactive one points
        // to the world goal.
        if (active) {
            long sec  = shop.getHappyHourRemainingSeconds();
            double mult = shop.getHappyHourMultiplier();
            inv.method_5447(SLOT_HAPPY, GuiUtil.makeItem(
                class_1802.field_8137, "§a§l★ Happy Hour ★",
                "§aActive — encore " + formatTime(sec),
                "§fTous les prix boostés §ax" + mult));
        } else {
            inv.method_5447(SLOT_HAPPY, GuiUtil.makeItem(
                class_1802.field_8557, "§7Happy Hour",
                "§7Pas de Happy Hour pour l'instant.",
                "§7Complétez l'objectif mondial !"));
        }
    }

    private void setWorldGoalItem(class_1277 inv) {
        ShopManager shop = RenmerexMarket.getInstance().getShopManager();
        long progress = shop.getWorldGoalProgress();
        long target   = shop.getWorldGoalTarget();
        double pct    = shop.getWorldGoalPercent();
        class_1792 goalItem = shop.getWorldGoalItem();
        // A fixed fallback icon is used when no goal item is set.
        class_1792 displayItem = (goalItem != null) ? goalItem : class_1802.field_8687;

        // Progress and target are printed with grouping separators, and the bar comes from
        // buildProgressBar.
        inv.method_5447(SLOT_GOAL, GuiUtil.makeItem(
            displayItem, "§b§l⚑ Objectif Mondial",
            "§7═══════════════════",
            "§f" + shop.getWorldGoalDesc(),
            "§fProgression : §e" + String.format("%,d", progress) + " §f/ §e" + String.format("%,d", target),
            buildProgressBar(pct),
            "§7Récompense : §aHappy Hour !"));
    }

    private void setSellAllButton(class_1277 inv) {
        inv.method_5447(SLOT_SELL_ALL, GuiUtil.makeItem(
            class_1802.field_8687, "§a§l💰 Vendre tout l'inventaire",
            "§7═══════════════════",
            "§fVend tous les items rachetables.",
            "",
            "§eCliquez pour vendre !"));
    }

    private void setSearchButton(class_1277 inv) {
        // The label matches the click behaviour: with no filter a click starts a chat search,
        // otherwise it clears the filter and shows the result count.
        if (searchTerm.isEmpty()) {
            inv.method_5447(SLOT_SEARCH, GuiUtil.makeItem(
                class_1802.field_8251, "§b🔍 Rechercher un item",
                "§7═══════════════════",
                "§fFiltrez la liste par nom.",
                "§eCliquez puis tapez dans le chat."));
        } else {
            inv.method_5447(SLOT_SEARCH, GuiUtil.makeItem(
                class_1802.field_8251, "§b🔍 Filtre : §f" + searchTerm,
                "§7═══════════════════",
                "§fRésultats : §e" + sellableItems.size() + " §fitem(s) trouvé(s).",
                "§eCliquez pour effacer le filtre."));
        }
    }

    private void setSpawnersButton(class_1277 inv) {
        inv.method_5447(SLOT_SPAWNERS, GuiUtil.makeItem(
            class_1802.field_8849, "§5§l⚡ Boutique Spawners",
            "§7═══════════════════",
            "§fAchetez des spawners à prix fixe.",
            "§7Vache, Cochon, Mouton, Zombie...",
            "",
            "§eCliquez pour ouvrir !"));
    }

    private void fillPricePage(class_1277 inv) {
        // Clears the catalogue area first so a shorter page leaves no items from the previous
        // page.
        for (int i = PRICE_START; i < PRICE_END; i++) inv.method_5447(i, class_1799.field_8037);

        // With an empty list, slot 22 (row 2, column 4) shows the no-result card and both
        // navigation slots fall back to borders.
        if (sellableItems.isEmpty()) {
            inv.method_5447(22, GuiUtil.makeItem(
                class_1802.field_8077, "§cAucun résultat",
                "§7Aucun item ne correspond à §f\"" + searchTerm + "\"§7.",
                "§7Cliquez sur §b🔍 §7pour modifier la recherche."));
            inv.method_5447(SLOT_PREV, GuiUtil.makeBlackBorder());
            inv.method_5447(SLOT_NEXT, GuiUtil.makeBlackBorder());
            return;
        }

        // Example: with 80 items on page 2, start is 72 and end is min(108, 80) = 80, so slots 9
        // to 16 are filled.
        int start = pricePage * PRICE_PAGE_SIZE;
        int end   = Math.min(start + PRICE_PAGE_SIZE, sellableItems.size());
        for (int i = start; i < end; i++) {
            inv.method_5447(PRICE_START + (i - start), buildPriceItem(sellableItems.get(i)));
        }

        // Previous appears only after page 0, and next only while items remain past end.
        inv.method_5447(SLOT_PREV, pricePage > 0
            ? GuiUtil.makeItem(class_1802.field_8107, "§7← Page précédente")
            : GuiUtil.makeBlackBorder());
        inv.method_5447(SLOT_NEXT, end < sellableItems.size()
            ? GuiUtil.makeItem(class_1802.field_8107, "§7Page suivante →")
            : GuiUtil.makeBlackBorder());
    }

    /**
     * Builds the display stack for one catalogue entry from its base price, dynamic price,
     * multiplier, deal status and happy hour status, plus the player's held count.
     */
    private class_1799 buildPriceItem(class_1792 item) {
        double base    = RenmerexMarket.getInstance().getPriceManager().getBasePrice(item);
        double current = RenmerexMarket.getInstance().getDynamicEconomy().getCurrentPrice(item);
        double mult    = RenmerexMarket.getInstance().getDynamicEconomy().getEffectiveMultiplier(item);
        boolean isDeal = (item == RenmerexMarket.getInstance().getShopManager().getDealOfTheDay());
        boolean isHH   = RenmerexMarket.getInstance().getShopManager().isHappyHourActive();

        int count = 0;
        // Sums the matching units over the inventory list that sales also walk, so the shown count
        // agrees with what sellSpecific would take.
        for (class_1799 s : player.method_31548().field_7547)
            if (!s.method_7960() && s.method_7909() == item) count += s.method_7947();

        List<String> lore = new ArrayList<>();
        lore.add("§7───────────────");
        lore.add("§fPrix actuel : §a" + EconomyManager.format(current) + " §7/unité");
        lore.add("§fPrix de base : §7" + EconomyManager.format(base));
        // Multipliers within 0.95..1.05 show as neutral. Above that they read green "↑" and below
        // it red "↓", so 1.2 gives "↑ x1.20".
        String multStr = mult > 1.05 ? "§a↑ x" + String.format("%.2f", mult)
                       : mult < 0.95 ? "§c↓ x" + String.format("%.2f", mult)
                                     : "§7= x" + String.format("%.2f", mult);
        lore.add("§fMultiplicateur : " + multStr);
        if (isDeal) lore.add("§6§l✦ DEAL DU JOUR !");
        if (isHH)   lore.add("§a★ Happy Hour actif !");
        lore.add("§7───────────────");
        // The value line is the current unit price times the held count and appears only if the
        // player holds at least one.
        if (count > 0) lore.add("§fVous avez : §b" + count + " §7(" + EconomyManager.format(current * count) + ")");
        lore.add("§eCliquez pour vendre !");

        class_1799 display = new class_1799(item);
        String name = (isDeal ? "§6§l★ " : "§f") + GuiUtil.formatItemName(item);
        display.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        display.method_57379(class_9334.field_49632,
            new class_9290(lore.stream().map(l -> (class_2561) class_2561.method_43470(l)).toList()));
        return display;
    }

    // ─── Clics ───────────────────────────────────────────────────────────────

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 entity) {
        // A negative index goes to the default handling. Every non-negative slot is handled here
        // without calling super, so no stack is ever moved, including stacks in the player's own
        // slots.
        if (slotIndex < 0) { super.method_7593(slotIndex, button, actionType, entity); return; }

        class_1277 inv = (class_1277) this.method_7629();

        if (slotIndex == SLOT_SELL_ALL) { sellAll(); return; }
        if (slotIndex == SLOT_SPAWNERS) { openSpawnerShop(); return; }

        if (slotIndex == SLOT_SEARCH) {
            // The page is reset before fillPricePage, because the old page could lie past the end
            // of the new list.
            if (!searchTerm.isEmpty()) {
                // Effacer le filtre
                searchTerm = "";
                pricePage  = 0;
                sellableItems = applyFilter("");
                setSearchButton(inv);
                fillPricePage(inv);
                player.method_7353(class_2561.method_43470("§7Filtre effacé."), true);
            } else {
                openChatSearch();
            }
            return;
        }

        // Previous on page 0 falls through, and since 45 is outside 9..44 the click does nothing.
        if (slotIndex == SLOT_PREV && pricePage > 0) {
            pricePage--; fillPricePage(inv); return;
        }
        if (slotIndex == SLOT_NEXT) {
            // Last page index: 73 items give (72)/36 = 2, so pages 0 to 2, while 72 items give
            // 71/36 = 1.
            int maxPage = sellableItems.isEmpty() ? 0 : (sellableItems.size() - 1) / PRICE_PAGE_SIZE;
            if (pricePage < maxPage) { pricePage++; fillPricePage(inv); }
            return;
        }

        if (slotIndex >= PRICE_START && slotIndex < PRICE_END) {
            // Maps the slot back to its list index. Empty slots past the end of the last page are
            // ignored.
            int idx = pricePage * PRICE_PAGE_SIZE + (slotIndex - PRICE_START);
            if (idx < sellableItems.size()) sellSpecific(sellableItems.get(idx));
        }
    }

    /**
     * Closes the screen and registers a callback. When a term arrives, a new handler built with
     * that term is opened on the server thread through execute, so it starts at page 0 with the
     * filter applied.
     */
    private void openChatSearch() {
        player.method_7346();
        ChatSearchManager.awaitSearch(player, term ->
            player.method_5682().execute(() ->
                player.method_17355(new class_747(
                    (syncId, inv, serverPlayer) -> new ShopScreenHandler(syncId, inv, (class_3222) serverPlayer, term),
                    class_2561.method_43470("§8✦ §6Marché Royal §8✦"))))
        );
    }

    /**
     * Closes this menu, then schedules the opening of the spawner menu on the server thread.
     */
    private void openSpawnerShop() {
        player.method_7346();
        player.method_5682().execute(() ->
            player.method_17355(new class_747(
                (syncId, inv, serverPlayer) -> new SpawnerScreenHandler(syncId, inv, (class_3222) serverPlayer),
                class_2561.method_43470("§8⚡ §5Boutique Spawners §8⚡"))));
    }

    /**
     * Each sellable stack is registered as its own sale, so the same item spread over three stacks
     * makes three registrations. The stack count is set to zero, and earnings are summed and
     * deposited once after the loop.
     */
    private void sellAll() {
        double total = 0; int count = 0;
        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_7960()) continue;
            class_1792 item = stack.method_7909();
            if (!RenmerexMarket.getInstance().getPriceManager().isSellable(item)) continue;
            int qty = stack.method_7947();
            double earned = RenmerexMarket.getInstance().getDynamicEconomy().registerSaleAndGetPrice(item, qty);
            RenmerexMarket.getInstance().getShopManager().addWorldGoalProgress(item, qty);
            total += earned; count += qty;
            stack.method_7939(0);
        }
        // When nothing was sold there is no deposit and no refresh, only the error message.
        if (count == 0) {
            player.method_7353(class_2561.method_43470("§cAucun item vendable dans votre inventaire."), false);
            return;
        }
        RenmerexMarket.getInstance().getEconomy().deposit(player, total);
        player.method_7353(class_2561.method_43470(
            "§aVente réussie ! §fVous avez reçu §a" + EconomyManager.format(total) +
            " §fpour §e" + count + " items."), false);
        refresh();
    }

    /**
     * Counts first, then removes exactly that many units across the stacks, and registers a single
     * sale for the full count. The items are taken before the deposit and the goal update.
     */
    private void sellSpecific(class_1792 item) {
        int count = 0;
        for (class_1799 s : player.method_31548().field_7547)
            if (!s.method_7960() && s.method_7909() == item) count += s.method_7947();
        if (count == 0) {
            player.method_7353(class_2561.method_43470("§cVous n'avez pas de §e" + GuiUtil.formatItemName(item) + "§c."), false);
            return;
        }
        int remaining = count;
        for (class_1799 s : player.method_31548().field_7547) {
            if (remaining <= 0) break;
            if (!s.method_7960() && s.method_7909() == item) {
                int take = Math.min(s.method_7947(), remaining);
                s.method_7934(take); remaining -= take;
            }
        }
        double earned = RenmerexMarket.getInstance().getDynamicEconomy().registerSaleAndGetPrice(item, count);
        RenmerexMarket.getInstance().getEconomy().deposit(player, earned);
        RenmerexMarket.getInstance().getShopManager().addWorldGoalProgress(item, count);
        player.method_7353(class_2561.method_43470(
            "§aVendu §e" + count + "x " + GuiUtil.formatItemName(item) +
            " §fpour §a" + EconomyManager.format(earned)), false);
        refresh();
    }

    /**
     * Rewrites the info, happy hour, goal, search and catalogue slots. The deal slot, sell-all
     * button and borders stay as build left them, and the list is not re-sorted.
     */
    private void refresh() {
        class_1277 inv = (class_1277) this.method_7629();
        setInfoItem(inv); setHappyHourItem(inv); setWorldGoalItem(inv);
        setSearchButton(inv); setSpawnersButton(inv); fillPricePage(inv);
    }

    /**
     * Returns the empty stack unconditionally, so a shift-click transfers nothing.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    /**
     * Returns true unconditionally, so this check never invalidates the menu.
     */
    @Override
    public boolean method_7597(class_1657 player) { return true; }

    /**
     * Twenty cells of 5% each. At 47.5 the bar has (int)(47.5/5) = 9 filled cells and reads
     * "47.5%", and values of 100 or more fill all 20.
     */
    private String buildProgressBar(double pct) {
        int filled = (int)(pct / 5);
        StringBuilder bar = new StringBuilder("§7[");
        for (int i = 0; i < 20; i++) bar.append(i < filled ? "§a█" : "§8░");
        bar.append("§7] §f").append(String.format("%.1f", pct)).append("%");
        return bar.toString();
    }

    /**
     * Splits into whole minutes and the remaining seconds, so 125 gives "2m 5s".
     */
    private String formatTime(long seconds) {
        return (seconds / 60) + "m " + (seconds % 60) + "s";
    }
}
