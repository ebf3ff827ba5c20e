/*
 * Drives a six-row, 54-slot chest menu for the bounty board, built entirely on the server from the
 * BountyManager's lists. The mode field selects both which builder fills the inventory and which
 * handler reads a click, and page offsets the 36-slot middle area in MAIN only. Every builder
 * starts by clearing all 54 slots, so items from the previous mode never linger. Handlers either
 * switch mode and rebuild, change page, or close the screen and pass the action to the
 * BountyManager. Lists are re-read on each build and click, so a slot maps to the bounty it showed
 * only if the list is unchanged in between.
 */
package cc.renmerex.market.gui;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.economy.EconomyManager;
import cc.renmerex.market.manager.BountyManager;
import cc.renmerex.market.model.Bounty;
import cc.renmerex.market.model.BountyCreationSession;

import java.util.ArrayList;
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

/**
 * Handler du BountyBoard (tableau de primes). 54 slots.
 *
 * Modes :
 *  MAIN        — liste des primes actives + création
 *  MY_BOUNTIES — primes du joueur (vue "mes primes")
 *  CREATE_PLAYER — ciblage d'un joueur via le chat
 */
public class BountyScreenHandler extends class_1707 {

    /**
     * MY_BOUNTIES and CREATE_PLAYER are both entered from MAIN's buttons and both return to MAIN
     * through SLOT_INFO.
     */
    public enum Mode {
        MAIN, MY_BOUNTIES, CREATE_PLAYER
    }

    private final class_3222 player;
    private Mode mode = Mode.MAIN;
    /**
     * Only MAIN reads page, and it is not reset on mode switches, so returning to MAIN shows the
     * page left earlier.
     */
    private int page = 0;
    /**
     * These five controls sit in the bottom row, slots 45 to 53; the other four slots of that row
     * are filler in MAIN.
     */
    private static final int SLOT_PREV = 45, SLOT_CREATE = 47, SLOT_INFO = 49, SLOT_MY_BOUNTIES = 51, SLOT_NEXT = 53;
    private static final int BOUNTY_START = 9, BOUNTY_END = 45;
    /**
     * Slots 9 to 44 are rows two to five, one bounty each, so a page holds 36.
     */
    private static final int PAGE_SIZE = BOUNTY_END - BOUNTY_START; // 36

    public BountyScreenHandler(int syncId, class_1661 playerInventory, class_3222 player) {
        // The 54-slot backing inventory and 6 rows must agree with the 54 used by every clearing
        // loop and by the range check in the click handler.
        super(class_3917.field_17327, syncId, playerInventory, new class_1277(54), 6);
        this.player = player;
        // mode starts as MAIN, so the first build shows the active bounty list on page 0.
        build();
    }

    // ---- BUILD ----

    private void build() {
        switch (mode) {
            case MAIN -> buildMain();
            case MY_BOUNTIES -> buildMyBounties();
            case CREATE_PLAYER -> buildCreatePlayer();
        }
    }

    /**
     * Every slot is reset to the empty stack, so a builder only writes the slots its view uses and
     * the rest stay blank.
     */
    private void clearAll() {
        class_1277 inv = (class_1277) method_7629();
        for (int i = 0; i < 54; i++)
            inv.method_5447(i, class_1799.field_8037);
    }

    private void buildMain() {
        clearAll();
        class_1277 inv = (class_1277) method_7629();

        for (int i = 0; i < BOUNTY_START; i++)
            inv.method_5447(i, GuiUtil.makeBlackBorder());
        for (int i = BOUNTY_END; i < 54; i++)
            inv.method_5447(i, GuiUtil.makeBlackBorder());

        BountyManager bm = RenmerexMarket.getInstance().getBountyManager();

        inv.method_5447(SLOT_CREATE, GuiUtil.makeItem(
                class_1802.field_8371,
                "§c⚔ Créer une prime de chasse",
                "§7Placez une prime sur un joueur.",
                "",
                "§eCliquez pour créer !"));

        inv.method_5447(SLOT_INFO, GuiUtil.makeItem(
                class_1802.field_8137,
                "§6§l🎯 Tableau de Chasse",
                "§7═══════════════════",
                "§fPrimes actives : §e" + bm.getActiveBounties().size(),
                "§7Taxe de création : §c" + bm.taxRate + "%",
                "§7Cliquez sur une prime pour l'accepter.",
                "§7Clic droit sur votre prime pour l'annuler."));

        inv.method_5447(SLOT_MY_BOUNTIES, GuiUtil.makeItem(
                class_1802.field_8529,
                "§e📋 Mes Primes",
                "§7Voir et gérer vos primes actives.",
                "",
                "§eCliquez pour ouvrir !"));

        // Liste des primes actives
        List<Bounty> actives = bm.getActiveBounties();
        // With 40 active bounties, page 1 gives start 36 and end min(72, 40) = 40, so slots 9 to
        // 12 show bounties 36 to 39.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, actives.size());

        for (int i = start; i < end; i++) {
            inv.method_5447(BOUNTY_START + (i - start), buildBountyItem(actives.get(i)));
        }

        // Each arrow appears only when there is a page to move to; otherwise the slot gets filler,
        // and the handler's own page checks keep a click there harmless.
        inv.method_5447(SLOT_PREV, page > 0
                ? GuiUtil.makeItem(class_1802.field_8107, "§7← Page précédente")
                : GuiUtil.makeBlackBorder());
        inv.method_5447(SLOT_NEXT, end < actives.size()
                ? GuiUtil.makeItem(class_1802.field_8107, "§7Page suivante →")
                : GuiUtil.makeBlackBorder());
    }

    private class_1799 buildBountyItem(Bounty b) {
        List<String> lore = new ArrayList<>();
        lore.add("§7═══════════════════");
        lore.add("§c⚔ Chasse au joueur");
        lore.add("§fRécompense : §a" + EconomyManager.format(b.getReward()));
        lore.add("§fProgress : §e" + b.getProgressString() + " §7(" + b.getProgressPercent() + "%)");
        lore.add("§fDurée restante : §b" + b.getTimeRemaining());
        lore.add("§7Commanditaire : §f" + b.getCreatorName());
        if (b.getDescription() != null && !b.getDescription().isEmpty()) {
            lore.add("§7─────────────");
            lore.add("§7" + b.getDescription());
        }
        lore.add("§7═══════════════════");

        // Action selon si c'est le créateur ou non
        boolean isCreator = b.getCreatorUUID().equals(player.method_5667());
        if (isCreator)
            lore.add("§c▶ Clic droit pour annuler (remboursé)");
        else if (RenmerexMarket.getInstance().getBountyManager().hasAccepted(b.getId(), player.method_5667()))
            lore.add("§a✔ Prime acceptée — tuez la cible pour progresser !");
        else
            lore.add("§e▶ Clic gauche pour accepter !");

        return GuiUtil.makeItem(class_1802.field_8371, "§c§l" + b.getTitle(), lore.toArray(new String[0]));
    }

    private void buildMyBounties() {
        clearAll();
        class_1277 inv = (class_1277) method_7629();

        for (int i = BOUNTY_END; i < 54; i++)
            inv.method_5447(i, GuiUtil.makeBlackBorder());

        inv.method_5447(SLOT_INFO, GuiUtil.makeItem(class_1802.field_8107, "§7← Retour"));

        List<Bounty> mine = RenmerexMarket.getInstance().getBountyManager()
                .getPlayerBounties(player.method_5667());

        if (mine.isEmpty()) {
            // Slot 22 is the middle of the third row, used for the single centred item in the
            // empty and create views.
            inv.method_5447(22, GuiUtil.makeItem(class_1802.field_8077, "§cAucune prime", "§7Vous n'avez aucune prime."));
            return;
        }

        // This view has no top border and no paging: slots 0 to 44 hold bounties directly by list
        // index, so at most 45 are shown and the handler maps a slot back to the same index.
        int count = Math.min(mine.size(), BOUNTY_END);
        for (int i = 0; i < count; i++) {
            Bounty b = mine.get(i);
            // Green marks an active bounty, gold a completed one, and red any other status.
            String statusColor = b.isActive() ? "§a" : (b.getStatus() == Bounty.Status.COMPLETED ? "§6" : "§c");
            List<String> lore = new ArrayList<>();
            lore.add("§7Statut : " + statusColor + b.getStatus().name());
            lore.add("§7Récompense : §a" + EconomyManager.format(b.getReward()));
            lore.add("§7Progress : §e" + b.getProgressString());
            lore.add("§7Durée restante : §b" + b.getTimeRemaining());
            if (b.isActive())
                lore.add("§c▶ Clic droit pour annuler");
            inv.method_5447(i, GuiUtil.makeItem(class_1802.field_8371, "§e" + b.getTitle(), lore.toArray(new String[0])));
        }
    }

    private void buildCreatePlayer() {
        clearAll();
        class_1277 inv = (class_1277) method_7629();

        for (int i = 0; i < BOUNTY_START; i++)
            inv.method_5447(i, GuiUtil.makeBlackBorder());
        for (int i = BOUNTY_END; i < 54; i++)
            inv.method_5447(i, GuiUtil.makeBlackBorder());
        inv.method_5447(SLOT_INFO, GuiUtil.makeItem(class_1802.field_8107, "§7← Retour"));

        BountyManager bm = RenmerexMarket.getInstance().getBountyManager();

        inv.method_5447(22, GuiUtil.makeItem(
                class_1802.field_8575,
                "§c§l👤 Cibler un Joueur",
                "§7═══════════════════",
                "§7Placez une prime sur la tête d'un joueur.",
                "§fTaxe : §c" + bm.taxRate + "% §7(non remboursée)",
                "§7═══════════════════",
                "§eCliquez pour commencer !"));
    }

    // ---- CLICKS ----

    @Override
    public void method_7593(int slot, int button, class_1713 actionType, class_1657 entity) {
        // Clicks outside the 54 chest slots keep the default behaviour, but for a double-click,
        // whose collect-all would also take matching stacks from the chest. Chest clicks never
        // reach super, so no stack can be picked up or moved there.
        if (slot < 0 || slot >= 54) {
            if (actionType != class_1713.field_7793) super.method_7593(slot, button, actionType, entity);
            return;
        }

        switch (mode) {
            case MAIN -> handleMain(slot, button);
            case MY_BOUNTIES -> handleMyBounties(slot, button);
            case CREATE_PLAYER -> handleCreatePlayer(slot);
        }
    }

    private void handleMain(int slot, int button) {
        BountyManager bm = RenmerexMarket.getInstance().getBountyManager();

        if (slot == SLOT_CREATE) {
            // Passer en mode création
            mode = Mode.CREATE_PLAYER;
            build();
            return;
        }
        if (slot == SLOT_MY_BOUNTIES) {
            mode = Mode.MY_BOUNTIES;
            build();
            return;
        }
        if (slot == SLOT_PREV && page > 0) {
            page--;
            buildMain();
            return;
        }
        if (slot == SLOT_NEXT) {
            // With 37 active bounties, (37 - 1) / 36 = 1, allowing pages 0 and 1; with none, -1 /
            // 36 truncates to 0, so next never advances.
            int maxPage = (bm.getActiveBounties().size() - 1) / PAGE_SIZE;
            if (page < maxPage) {
                page++;
                buildMain();
            }
            return;
        }

        if (slot >= BOUNTY_START && slot < BOUNTY_END) {
            // On page 1, slot 10 gives 36 + 1 = 37; an index past the current list size is ignored
            // because the slot shows nothing.
            int idx = page * PAGE_SIZE + (slot - BOUNTY_START);
            List<Bounty> actives = bm.getActiveBounties();
            if (idx >= actives.size())
                return;
            Bounty b = actives.get(idx);

            // Right-click cancels only for the creator and left-click accepts only for others; any
            // other button or pairing does nothing.
            if (button == 1 && b.getCreatorUUID().equals(player.method_5667())) {
                // Clic droit + créateur = annuler
                player.method_7346();
                bm.cancelBounty(b.getId(), player);
            } else if (button == 0 && !b.getCreatorUUID().equals(player.method_5667())) {
                // Clic gauche = accepter la prime
                boolean accepted = bm.acceptBounty(b.getId(), player);
                if (accepted) {
                    player.method_7353(class_2561.method_43470(
                            "§8[§6🎯 BountyBoard§8] §r§aMission §e" + b.getTitle()
                                    + " §aacceptée ! Accomplissez-la pour gagner §a"
                                    + EconomyManager.format(b.getReward())),
                            false);
                } else {
                    player.method_7353(class_2561.method_43470(
                            "§8[§6🎯 BountyBoard§8] §r§7Vous avez déjà accepté cette mission !"),
                            false);
                }
                // Fermer le GUI
                player.method_7346();
            }
        }
    }

    private void handleMyBounties(int slot, int button) {
        if (slot == SLOT_INFO) {
            mode = Mode.MAIN;
            build();
            return;
        }
        // Only right-click acts here; the list is re-read so slot i refers to the same index the
        // builder drew, and inactive entries are display only.
        if (button == 1 && slot < BOUNTY_END) {
            List<Bounty> mine = RenmerexMarket.getInstance().getBountyManager().getPlayerBounties(player.method_5667());
            if (slot >= mine.size())
                return;
            Bounty b = mine.get(slot);
            if (b.isActive()) {
                player.method_7346();
                RenmerexMarket.getInstance().getBountyManager().cancelBounty(b.getId(), player);
            }
        }
    }

    private void handleCreatePlayer(int slot) {
        if (slot == SLOT_INFO) {
            mode = Mode.MAIN;
            build();
            return;
        }
        if (slot == 22) {
            // Lancer le système de prime via chat
            BountyManager bm = RenmerexMarket.getInstance().getBountyManager();
            // The screen closes first so the player can type in chat, which the message below asks
            // for, starting from the PLAYER_TARGET step.
            player.method_7346();
            // Créer une session KILL et la démarrer à l'étape PLAYER_TARGET
            BountyCreationSession session = new BountyCreationSession(
                    Bounty.Type.KILL);
            session.step = BountyCreationSession.Step.PLAYER_TARGET;
            bm.startSession(player.method_5667(), session);
            player.method_7353(class_2561.method_43470(
                    "§8[§6🎯 BountyBoard§8] §r§eTapez le nom du joueur cible dans le chat. §7(§bannuler§r §7pour quitter)"),
                    false);
        }
    }

    /**
     * Returning the empty stack for every slot means this override never yields a moved stack.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    /**
     * Always true, with no distance or state check on the player.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
