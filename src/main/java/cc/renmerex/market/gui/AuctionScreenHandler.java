/*
 * Drives a 54-slot, six-row chest menu for the auction house in three modes that share one
 * inventory: a paged browse of all listings, the player's own listings, and a purchase
 * confirmation. Each build method clears every slot and redraws it from the auction manager's
 * current lists, so nothing drawn carries over between views. The click override sends container
 * clicks to one handler per mode. Those handlers update the mode, page and pending purchase
 * fields, then call the matching build method. A purchase goes from a browse click to the confirm
 * view to processPurchase, which re-checks the listing and the balance before moving money and the
 * item.
 */
package cc.renmerex.market.gui;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.auction.AuctionListing;
import cc.renmerex.market.economy.EconomyManager;

import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * AuctionScreenHandler — GUI de l'Hôtel des Ventes.
 *
 * MODE MAIN (feuilles paginées):
 * ┌─────────────────────────────────────────────────────┐
 * │ [item][item][item][item][item][item][item][item][item]│  0-8
 * │ [item][item][item][item][item][item][item][item][item]│  9-17
 * │ [item][item][item][item][item][item][item][item][item]│ 18-26
 * │ [item][item][item][item][item][item][item][item][item]│ 27-35
 * │ [item][item][item][item][item][item][item][item][item]│ 36-44
 * │ [◁45 ][ 46 ][ 47 ][ 48 ][ 49 ][ 50 ][ 51 ][ 52 ][▷53] │
 * └─────────────────────────────────────────────────────┘
 *
 * slot 45 : Page précédente
 * slot 46 : Mes annonces
 * slot 48 : Compteur
 * slot 49 : Fermer
 * slot 53 : Page suivante
 *
 * MODE MY_LISTINGS :
 * Vue des annonces du joueur, retrait par clic droit.
 *
 * MODE CONFIRM :
 * Zone de confirmation d'achat avec l'item, le prix, et boutons Confirmer/Annuler.
 */
public class AuctionScreenHandler extends class_1707 {

    /**
     * Selects which click handler runs and which layout is on screen; every transition sets it
     * together with a rebuild.
     */
    public enum Mode { MAIN, MY_LISTINGS, CONFIRM }

    private final class_3222 player;
    /**
     * Zero-based page of the browse view, where page n shows listings n*45 through n*45+44. It is
     * kept across MY_LISTINGS and back, and reset to 0 after a cancelled confirmation.
     */
    private int page;
    private Mode mode;
    /**
     * Set only when a browse click enters CONFIRM and cleared after the confirm button is clicked;
     * the confirm button does nothing while it is null.
     */
    private AuctionListing pendingPurchase; // item en attente de confirmation

    // Slots spéciaux
    private static final int SLOT_PREV      = 45;
    /**
     * Buttons of the browse view live in the bottom row, slots 45 to 53; slot 49 is also the back
     * button in MY_LISTINGS.
     */
    private static final int SLOT_MY_LIST   = 46;
    private static final int SLOT_COUNT     = 48;
    private static final int SLOT_CLOSE     = 49;
    private static final int SLOT_NEXT      = 53;
    /**
     * The confirm-view slots sit in the second row, with 11 and 15 on either side of the item at
     * 13.
     */
    private static final int SLOT_CONFIRM   = 11; // mode confirm
    private static final int SLOT_CANCEL    = 15; // mode confirm
    private static final int SLOT_ITEM_DISP = 13; // item affiché en confirm

    public AuctionScreenHandler(int syncId, class_1661 playerInventory,
                                 class_3222 player, int startPage) {
        // 54 slots in six rows of nine: rows 0 to 4 (slots 0 to 44) hold listings, and row 5 holds
        // the controls.
        super(class_3917.field_17327, syncId, playerInventory, new class_1277(54), 6);
        this.player = player;
        this.page   = startPage;
        this.mode   = Mode.MAIN;
        // startPage is not bounded here. With 10 listings and startPage 5, start is 225, the grid
        // stays empty, and only the previous-page arrow and the controls show.
        buildMainGUI();
    }

    // ─── Construction GUI ────────────────────────────────────────────────────

    private void buildMainGUI() {
        // The container's inventory is written directly; every build method casts it back to the
        // 54-slot type created in the constructor.
        class_1277 inv = (class_1277) this.method_7629();
        clearGUI(inv);

        // Bordure inférieure
        for (int i = 45; i < 54; i++) {
            // The border goes in first, so any bottom-row slot without a button (47 and 50 to 52,
            // plus 45 or 53 when hidden) still shows filler.
            inv.method_5447(i, GuiUtil.makeBorder());
        }

        // Items d'enchères
        List<AuctionListing> listings = RenmerexMarket.getInstance()
            .getAuctionManager().getAllListings();

        // Example: page 2 starts at index 90, so slot 0 shows listing 90 and slot 44 shows listing
        // 134; the loop stops early on a last, partial page.
        int start = page * 45;
        for (int i = 0; i < 45; i++) {
            int idx = start + i;
            if (idx >= listings.size()) break;
            AuctionListing l = listings.get(idx);

            class_1799 display = l.getItem();
            // On enrichit le lore avec les infos d'enchère
            List<class_2561> lore = List.of(
                class_2561.method_43470(""),
                class_2561.method_43470("§7Vendeur: §e" + l.getSellerName()),
                class_2561.method_43470("§7Prix: §6" + EconomyManager.format(l.getPrice())),
                class_2561.method_43470(""),
                class_2561.method_43470("§a▶ Clic gauche pour acheter")
            );
            // The stack's lore component is replaced with these five lines before the stack is
            // placed in the slot.
            display.method_57379(class_9334.field_49632, new class_9290(lore));
            inv.method_5447(i, display);
        }

        // Pages
        if (page > 0) inv.method_5447(SLOT_PREV, GuiUtil.makeItem(class_1802.field_8107, "§e◀ Page précédente"));
        inv.method_5447(SLOT_MY_LIST, GuiUtil.makeItem(class_1802.field_8106, "§bMes annonces"));
        inv.method_5447(SLOT_COUNT,   GuiUtil.makeItem(class_1802.field_8687, "§a" + listings.size() + " offre(s) disponible(s)"));
        inv.method_5447(SLOT_CLOSE,   GuiUtil.makeItem(class_1802.field_8077, "§c✖ Fermer"));
        // The next arrow appears only when listings remain beyond this page: with 90 listings,
        // page 1 gives 90 < 90 and no arrow, while with 91 the arrow appears.
        if ((page + 1) * 45 < listings.size()) inv.method_5447(SLOT_NEXT, GuiUtil.makeItem(class_1802.field_8107, "§ePage suivante ▶"));
    }

    private void buildMyListingsGUI() {
        class_1277 inv = (class_1277) this.method_7629();
        clearGUI(inv);
        for (int i = 45; i < 54; i++) inv.method_5447(i, GuiUtil.makeBorder());

        List<AuctionListing> mine = RenmerexMarket.getInstance()
            .getAuctionManager().getListingsOf(player.method_5667());

        // This view has no paging: at most the first 45 of the player's listings are shown, and
        // slot i maps straight to list index i.
        for (int i = 0; i < Math.min(mine.size(), 45); i++) {
            AuctionListing l = mine.get(i);
            class_1799 display = l.getItem();
            List<class_2561> lore = List.of(
                class_2561.method_43470(""),
                class_2561.method_43470("§7Prix: §6" + EconomyManager.format(l.getPrice())),
                class_2561.method_43470("§7ID: §8" + l.getId()),
                class_2561.method_43470(""),
                class_2561.method_43470("§c▶ Clic droit pour retirer")
            );
            display.method_57379(class_9334.field_49632, new class_9290(lore));
            inv.method_5447(i, display);
        }

        if (mine.isEmpty()) {
            // Slot 22 is the centre of the 5×9 listing area (row 2, column 4).
            inv.method_5447(22, GuiUtil.makeItem(class_1802.field_8077, "§cAucune annonce active"));
        }

        // A back arrow replaces the close button at slot 49, and handleMyListingsClick treats that
        // slot as a return to browse.
        inv.method_5447(SLOT_CLOSE, GuiUtil.makeItem(class_1802.field_8107, "§e◀ Retour"));
    }

    private void buildConfirmGUI(AuctionListing listing) {
        class_1277 inv = (class_1277) this.method_7629();
        clearGUI(inv);
        // Every slot is filled with border first, so only 11, 13 and 15 stand out.
        for (int i = 0; i < 54; i++) inv.method_5447(i, GuiUtil.makeBorder());

        // Item affiché en haut
        class_1799 display = listing.getItem();
        List<class_2561> itemLore = List.of(
            class_2561.method_43470(""),
            class_2561.method_43470("§7Vendeur: §e" + listing.getSellerName()),
            class_2561.method_43470("§7Prix: §6" + EconomyManager.format(listing.getPrice()))
        );
        display.method_57379(class_9334.field_49632, new class_9290(itemLore));
        inv.method_5447(SLOT_ITEM_DISP, display);

        // Confirmer
        inv.method_5447(SLOT_CONFIRM, GuiUtil.makeItem(class_1802.field_19049,
            "§a✔ Confirmer",
            "§7Payer " + EconomyManager.format(listing.getPrice()),
            "§8ID:" + listing.getId().toString()));

        // Annuler
        inv.method_5447(SLOT_CANCEL, GuiUtil.makeItem(class_1802.field_19058, "§c✖ Annuler"));
    }

    private void clearGUI(class_1277 inv) {
        // Each rebuild starts from empty slots, so a slot the new view does not set keeps no stack
        // from the previous view.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);
    }

    // ─── Gestion des clics ───────────────────────────────────────────────────

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 playerEntity) {
        // Only indices outside the 54 container slots reach the superclass, and never a
        // double-click, whose collect-all would also take matching stacks from the container.
        // Clicks on the container are fully handled here, so its items are never picked up.
        if (slotIndex < 0 || slotIndex >= 54) {
            if (actionType != class_1713.field_7793) super.method_7593(slotIndex, button, actionType, playerEntity);
            return;
        }
        // The mode decides what a slot means: index 11, for example, is a listing in MAIN and the
        // confirm button in CONFIRM.
        switch (mode) {
            case MAIN        -> handleMainClick(slotIndex, button);
            case MY_LISTINGS -> handleMyListingsClick(slotIndex, button);
            case CONFIRM     -> handleConfirmClick(slotIndex);
        }
    }

    private void handleMainClick(int slot, int button) {
        if (slot == SLOT_CLOSE) {
            // Closes the menu through the player object; the mode is left unchanged.
            player.method_7346();
            return;
        }
        if (slot == SLOT_MY_LIST) {
            mode = Mode.MY_LISTINGS;
            buildMyListingsGUI();
            return;
        }
        // On page 0, slot 45 holds only border, and the page check makes a click there do nothing.
        if (slot == SLOT_PREV && page > 0) {
            page--;
            buildMainGUI();
            return;
        }
        // The bound is re-read from the live listing count rather than from what was drawn, so the
        // page never moves past the last listing.
        if (slot == SLOT_NEXT
                && (page + 1) * 45 < RenmerexMarket.getInstance().getAuctionManager().getAllListings().size()) {
            page++;
            buildMainGUI();
            return;
        }
        if (slot >= 0 && slot < 45) {
            List<AuctionListing> listings = RenmerexMarket.getInstance().getAuctionManager().getAllListings();
            // Uses the same index formula as buildMainGUI: slot 3 on page 1 selects listing 48.
            // Clicks on empty grid slots past the end return without effect.
            int idx = page * 45 + slot;
            if (idx >= listings.size()) return;
            AuctionListing listing = listings.get(idx);

            // Empêche l'achat de ses propres items
            if (listing.getSellerUUID().equals(player.method_5667())) {
                player.method_7353(class_2561.method_43470("§cVous ne pouvez pas acheter votre propre item !"), false);
                return;
            }

            // The state is set before the redraw, so the next container click goes to
            // handleConfirmClick.
            pendingPurchase = listing;
            mode = Mode.CONFIRM;
            buildConfirmGUI(listing);
        }
    }

    private void handleMyListingsClick(int slot, int button) {
        if (slot == SLOT_CLOSE) {
            // Returning to browse keeps the current page.
            mode = Mode.MAIN;
            buildMainGUI();
            return;
        }
        // Button 1 is the right mouse button; left clicks on listings are ignored in this view.
        if (slot >= 0 && slot < 45 && button == 1) { // clic droit = retirer
            List<AuctionListing> mine = RenmerexMarket.getInstance()
                .getAuctionManager().getListingsOf(player.method_5667());
            // The list is fetched again at click time and indexed by slot, matching the layout
            // built by buildMyListingsGUI.
            if (slot >= mine.size()) return;
            AuctionListing listing = mine.get(slot);
            boolean removed = RenmerexMarket.getInstance().getAuctionManager().removeListing(listing.getId());
            // The item is handed back only when the manager reports the listing removed, so a
            // listing already bought or withdrawn gives nothing.
            if (removed) {
                giveItem(listing.getItem());
                player.method_7353(class_2561.method_43470("§a✔ Annonce retirée !"), false);
            }
            // The view is redrawn in every case, so the grid reflects the manager's current list.
            buildMyListingsGUI();
        }
    }

    private void handleConfirmClick(int slot) {
        if (slot == SLOT_CANCEL) {
            mode = Mode.MAIN;
            // Cancelling returns to the first page, not to the page the listing came from.
            page = 0;
            buildMainGUI();
            return;
        }
        if (slot == SLOT_CONFIRM && pendingPurchase != null) {
            processPurchase(pendingPurchase);
            // The field is cleared whatever processPurchase did. If processPurchase returned on a
            // low balance, the view stays on CONFIRM, where only cancel still has an effect.
            pendingPurchase = null;
        }
    }

    // ─── Achat ───────────────────────────────────────────────────────────────

    private void processPurchase(AuctionListing listing) {
        // Vérifie que l'annonce existe toujours
        if (RenmerexMarket.getInstance().getAuctionManager().getListing(listing.getId()) == null) {
            // The listing is looked up by id because it may have been bought or withdrawn while
            // the confirmation was open.
            player.method_7353(class_2561.method_43470("§cCet item n'est plus disponible !"), false);
            mode = Mode.MAIN;
            buildMainGUI();
            return;
        }

        EconomyManager eco = RenmerexMarket.getInstance().getEconomy();
        // The balance is checked before removal, so a buyer short of money leaves the listing in
        // place.
        if (!eco.has(player, listing.getPrice())) {
            player.method_7353(class_2561.method_43470("§cSolde insuffisant ! (Requis: " +
                EconomyManager.format(listing.getPrice()) + ")"), false);
            return;
        }

        // Retire l'annonce avant tout transfert
        if (!RenmerexMarket.getInstance().getAuctionManager().removeListing(listing.getId())) {
            // The result of removeListing is what claims the listing. If it fails here, no money
            // moves and no item is given, even though the earlier lookup succeeded.
            player.method_7353(class_2561.method_43470("§cCet item n'est plus disponible !"), false);
            mode = Mode.MAIN;
            buildMainGUI();
            return;
        }

        // Débit acheteur, crédit vendeur
        eco.withdraw(player, listing.getPrice());
        // The seller is credited by UUID, so payment does not depend on the seller being
        // connected.
        eco.deposit(listing.getSellerUUID(), listing.getPrice());

        // Donne l'item
        giveItem(listing.getItem());

        player.method_7353(class_2561.method_43470("§a✔ Achat réussi ! §e" +
            listing.getItem().method_7909().method_7848().getString() +
            " §gpour §6" + EconomyManager.format(listing.getPrice()) +
            " §gde §e" + listing.getSellerName()), false);

        // Notifie le vendeur si en ligne
        class_3222 seller = player.method_5682().method_3760()
            .method_14602(listing.getSellerUUID());
        // The lookup by UUID gives null for a seller who is not connected, and then no message is
        // sent.
        if (seller != null) {
            seller.method_7353(class_2561.method_43470("§a✔ §e" +
                player.method_5477().getString() + " §ga acheté votre §e" +
                listing.getItem().method_7909().method_7848().getString() +
                " §gpour §6" + EconomyManager.format(listing.getPrice()) + "§g !"), false);
        }

        // On success, the browse view is rebuilt on the current page, which no longer holds the
        // bought listing.
        mode = Mode.MAIN;
        buildMainGUI();
    }

    private void giveItem(class_1799 item) {
        // When the inventory insert returns false, the stack is dropped at the player through
        // method_7328 and the player is told.
        if (!player.method_31548().method_7394(item)) {
            player.method_7328(item, false);
            player.method_7353(class_2561.method_43470("§eInventaire plein ! L'item a été droppé."), false);
        }
    }

    /**
     * Both overrides return fixed results: an empty stack for any slot index, and true for any
     * player.
     */
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
    @Override public boolean method_7597(class_1657 player) { return true; }
}
