/*
 * Runs a server-side shop menu of 54 container slots where a player first picks a category of
 * spawners and then buys one entry from it, paid from the economy balance. The mode and
 * selectedCategory fields decide which view build() draws. The click handler changes them and
 * calls build() again, so both sides must use the same slot tables. A purchase checks the balance
 * and a free inventory slot, withdraws the price, then gives an egg, a head, a configured spawner
 * stack or a randomly drawn one, and redraws the view so the balances shown are current.
 */
package cc.renmerex.market.gui;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.economy.EconomyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class SpawnerScreenHandler extends class_1707 {

    /**
     * MAIN shows the category icons; DETAIL shows the entries of CATEGORIES[selectedCategory].
     */
    private enum Mode { MAIN, DETAIL }

    private Mode mode = Mode.MAIN;
    /**
     * Index into CATEGORIES, -1 until a category is clicked; it is read only in DETAIL mode, and
     * the click handler sets it in the same step that switches to DETAIL.
     */
    private int selectedCategory = -1;

    // ── Entries & categories ──

    private record SpawnerEntry(String entityId, String displayName, double price) {}
    /**
     * categoryLore is shown between divider lines on the main view; spawners holds the entries of
     * the detail view, and only up to five of them get a centred layout.
     */
    private record Category(class_1792 iconItem, String categoryName,
                             String[] categoryLore, SpawnerEntry[] spawners) {}

    /**
     * Order matters: category i is drawn at catSlots[i] and stored as selectedCategory, so
     * inserting one shifts every later slot, and only seven category slots exist. An entityId
     * starting with EGG: or PHEAD: gives a special item, and a null entityId marks the random
     * draw. Prices in categoryLore are plain text kept apart from the entry prices, so both must
     * be changed together.
     */
    private static final Category[] CATEGORIES = {

        // ─── Cat 0 ─ Animaux Paisibles ─
        new Category(
            class_1802.field_8433,
            "§a§lAnimaux Paisibles",
            new String[]{"§7Vache · Porc · Mouton", "§fPrix : §a10 000 🪙"},
            new SpawnerEntry[]{
                new SpawnerEntry("minecraft:cow",               "§aVache",  10_000),
                new SpawnerEntry("minecraft:pig",               "§aPorc",   10_000),
                new SpawnerEntry("minecraft:sheep",             "§aMouton", 10_000),
            }
        ),

        // ─── Cat 1 ─ Monstres Communs ─
        new Category(
            class_1802.field_8441,
            "§c§lMonstres Communs",
            new String[]{"§7Zombie · Squelette · Araignée", "§fPrix : §a15 000 🪙"},
            new SpawnerEntry[]{
                new SpawnerEntry("minecraft:zombie",            "§cZombie",   15_000),
                new SpawnerEntry("minecraft:skeleton",          "§7Squelette",15_000),
                new SpawnerEntry("minecraft:spider",            "§8Araignée", 15_000),
            }
        ),

        // ─── Cat 2 ─ Creeper ─
        new Category(
            class_1802.field_8503,
            "§2§lCreeper",
            new String[]{"§7Spawn de Creepers", "§fPrix : §a30 000 🪙",
                         "§c⚠ Attention aux explosions !"},
            new SpawnerEntry[]{
                new SpawnerEntry("minecraft:creeper",           "§2Creeper",  30_000),
            }
        ),

        // ─── Cat 3 ─ Monstres du Nether ─
        new Category(
            class_1802.field_8154,
            "§6§lMonstres du Nether",
            new String[]{"§7Blaze & Breeze", "§fPrix : §a35 000 – 40 000 🪙"},
            new SpawnerEntry[]{
                new SpawnerEntry("minecraft:blaze",             "§6Blaze",    35_000),
                new SpawnerEntry("minecraft:breeze",            "§bBreeze",   40_000),
            }
        ),

        // ─── Cat 4 ─ Évocateur ─
        new Category(
            class_1802.field_8795,
            "§5§lÉvocateur",
            new String[]{"§7Spawn d'Évocateurs", "§fPrix : §a55 000 🪙",
                         "§dRare et très dangereux !"},
            new SpawnerEntry[]{
                new SpawnerEntry("minecraft:evoker",            "§5Évocateur", 55_000),
            }
        ),

        // ─── Cat 5 ─ Items Exclusifs (Warden egg + player head) ─
        new Category(
            class_1802.field_38219,
            "§4§l★ Items Exclusifs",
            new String[]{"§7Oeuf de Warden & Player Head", "§fOeuf : §a115 000 🪙", "§fPlayer Head : §a10 🪙"},
            new SpawnerEntry[]{
                new SpawnerEntry("EGG:warden",   "§8✦ Oeuf de Warden",   115_000),
                new SpawnerEntry("PHEAD:player", "§f✦ Player Head",  10),
            }
        ),

        // ─── Cat 6 ─ Random ─
        new Category(
            class_1802.field_27063,
            "§d§l✦ Aléatoire",
            new String[]{"§7Un spawner surprise !", "§fPrix : §a27 000 🪙", "§d⚡ Tentez votre chance !"},
            new SpawnerEntry[]{
                new SpawnerEntry(null, "§d✦ Aléatoire", 27_000),
            }
        ),
    };

    // Flat list of all real spawners (excluding heads, eggs and the random entry) for random draw
    private static final SpawnerEntry[] ALL_REAL_SPAWNERS;
    static {
        List<SpawnerEntry> list = new ArrayList<>();
        // Drops the null-id random entry and the EGG: and PHEAD: items, leaving the ten mob
        // entries of categories 0 to 4. Each is equally likely whatever its price, so one draw can
        // give a 10 000 cow or a 55 000 evoker.
        for (Category c : CATEGORIES)
            for (SpawnerEntry e : c.spawners())
                if (e.entityId() != null
                        && !e.entityId().startsWith("HEAD:")
                        && !e.entityId().startsWith("EGG:")
                        && !e.entityId().startsWith("PHEAD:"))
                    list.add(e);
        ALL_REAL_SPAWNERS = list.toArray(new SpawnerEntry[0]);
    }

    // ── Layout helpers ──

    private static final int SLOT_BACK = 49;

    /**
     * Server player whose balance is shown and charged and who receives every purchase.
     */
    private final class_3222 player;

    public SpawnerScreenHandler(int syncId, class_1661 playerInventory, class_3222 player) {
        // This 54-slot inventory is the one every builder reaches through method_7629; slot
        // indices 0 to 53 below refer to it, nine per row.
        super(class_3917.field_17327, syncId, playerInventory,
                new class_1277(54), 6);
        this.player = player;
        // Draws the main view at once, since mode starts as MAIN.
        build();
    }

    private void build() {
        if (mode == Mode.MAIN) buildMain();
        else                   buildDetail();
    }

    private void clearAll() {
        class_1277 inv = (class_1277) method_7629();
        // Empties every slot first, so items from the previous view do not stay where the new view
        // places nothing.
        for (int i = 0; i < 54; i++) inv.method_5447(i, class_1799.field_8037);
    }

    private void buildMain() {
        clearAll();
        class_1277 inv = (class_1277) method_7629();
        // Top row 0-8 and bottom row 45-53 get border items; slot 4 and SLOT_BACK are then
        // overwritten inside these rows.
        for (int i = 0;  i < 9;  i++) inv.method_5447(i,  GuiUtil.makeBlackBorder());
        for (int i = 45; i < 54; i++) inv.method_5447(i,  GuiUtil.makeBlackBorder());

        // Header at slot 4 shows the balance read at draw time; it only refreshes when build()
        // runs again, for example after a purchase.
        inv.method_5447(4, GuiUtil.makeItem(class_1802.field_8849,
                "§5§l⚡ Boutique Spawners",
                "§7═══════════════════",
                "§fChoisissez une catégorie.",
                "§fBalance : §a"
                        + EconomyManager.format(
                        RenmerexMarket.getInstance().getEconomy().getBalance(player))
                        + " §7🪙"));

        inv.method_5447(SLOT_BACK, GuiUtil.makeItem(
                class_1802.field_8107, "§7← Retour au Marché Royal"));

        // Must match the table in the click handler; 10, 12, 14 and 16 sit in the second row and
        // 28, 30 and 32 in the fourth, with a gap between icons.
        int[] catSlots = {10, 12, 14, 16, 28, 30, 32};
        for (int i = 0; i < CATEGORIES.length && i < catSlots.length; i++)
            inv.method_5447(catSlots[i], buildCategoryItem(CATEGORIES[i]));
    }

    private class_1799 buildCategoryItem(Category cat) {
        // Lore is the category lines framed by two dividers plus a click hint, so a category with
        // two lore lines ends up with five.
        List<String> lore = new ArrayList<>();
        lore.add("§7═══════════════════");
        for (String line : cat.categoryLore()) lore.add(line);
        lore.add("§7═══════════════════");
        lore.add("§eCliquez pour voir les spawners !");

        class_1799 stack = new class_1799(cat.iconItem());
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(cat.categoryName()));
        stack.method_57379(class_9334.field_49632,
                new class_9290(lore.stream().map(l -> (class_2561) class_2561.method_43470(l)).toList()));
        stack.method_57381(class_9334.field_49611);
        return stack;
    }

    private void buildDetail() {
        clearAll();
        class_1277 inv = (class_1277) method_7629();
        // Precondition: selectedCategory is a valid index, which the click handler sets before
        // switching to DETAIL.
        Category cat = CATEGORIES[selectedCategory];

        for (int i = 0;  i < 9;  i++) inv.method_5447(i,  GuiUtil.makeBlackBorder());
        for (int i = 45; i < 54; i++) inv.method_5447(i,  GuiUtil.makeBlackBorder());

        inv.method_5447(4, GuiUtil.makeItem(class_1802.field_8849,
                cat.categoryName(),
                "§7═══════════════════",
                "§fBalance : §a"
                        + EconomyManager.format(
                        RenmerexMarket.getInstance().getEconomy().getBalance(player))
                        + " §7🪙"));

        inv.method_5447(SLOT_BACK, GuiUtil.makeItem(
                class_1802.field_8107, "§7← Retour aux catégories"));

        SpawnerEntry[] spawners = cat.spawners();
        // Entry positions come from centeredSlots, the same call the click handler makes, so drawn
        // and clickable slots agree.
        int[] slots = centeredSlots(spawners.length);
        for (int i = 0; i < spawners.length; i++)
            inv.method_5447(slots[i], buildSpawnerItem(spawners[i]));
    }

    /**
     * Maps an entry count to slots around slot 22, the middle of the third row: one entry goes to
     * 22, three go to 20, 22 and 24, and five use 19 to 25 in steps of two plus 31 below. Six or
     * more fill slots from 9 onward, and zero returns an empty array.
     */
    private int[] centeredSlots(int n) {
        return switch (n) {
            case 1  -> new int[]{22};
            case 2  -> new int[]{21, 23};
            case 3  -> new int[]{20, 22, 24};
            case 4  -> new int[]{19, 21, 23, 25};
            case 5  -> new int[]{19, 21, 23, 25, 31};
            default -> { int[] s = new int[n]; for (int i = 0; i < n; i++) s[i] = 9 + i; yield s; }
        };
    }

    private class_1799 buildSpawnerItem(SpawnerEntry entry) {
        // Balance is read once per item. With a 10 000 balance and a 15 000 zombie entry,
        // canAfford is false, so the balance is shown in red and the last lore line reads
        // insufficient funds.
        double balance    = RenmerexMarket.getInstance().getEconomy().getBalance(player);
        boolean canAfford = balance >= entry.price();
        boolean isRandom  = entry.entityId() == null;
        boolean isEgg     = entry.entityId() != null && entry.entityId().startsWith("EGG:");
        boolean isPHead   = entry.entityId() != null && entry.entityId().startsWith("PHEAD:");

        List<String> lore = new ArrayList<>();
        lore.add("§7═══════════════════");
        if (isRandom) lore.add("§7Un spawner surprise parmi tous les disponibles !");
        if (isEgg)    lore.add("§7Item exclusif — oeuf de spawn.");
        if (isPHead)  lore.add("§7Tête de joueur décorative.");
        lore.add("§7═══════════════════");
        lore.add("§fPrix : §a" + EconomyManager.format(entry.price()) + " §7🪙");
        lore.add("§fSolde : " + (canAfford ? "§a" : "§c")
                + EconomyManager.format(balance) + " §7🪙");
        lore.add("§7═══════════════════");
        lore.add(canAfford ? "§eCliquez pour acheter !" : "§cSolde insuffisant !");

        class_1792 icon;
        if (isEgg) icon = class_1802.field_38219;
        else if (isPHead) icon = class_1802.field_8575;
        else if (isRandom) icon = class_1802.field_27063;
        else icon = class_1802.field_8849;

        // Eggs, heads and the random entry keep only their display name; mob entries get the
        // Spawner suffix, so the cow entry reads Vache followed by Spawner.
        boolean noLabel = isEgg || isPHead || isRandom;
        class_1799 stack = new class_1799(icon);

        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470(entry.displayName() + (noLabel ? "" : " §r§8Spawner")));
        stack.method_57379(class_9334.field_49632,
                new class_9290(lore.stream().map(l -> (class_2561) class_2561.method_43470(l)).toList()));
        stack.method_57381(class_9334.field_49611);
        return stack;
    }

    // ── Click handler ──

    @Override
    public void method_7593(int slot, int button, class_1713 actionType, class_1657 entity) {
        // Slots beyond the 54 container slots go to the superclass, but for a double-click, whose
        // collect-all would also take matching stacks from the container. Container clicks never
        // reach it, so the shop items cannot be moved.
        if (slot < 0 || slot >= 54) {
            if (actionType != class_1713.field_7793) super.method_7593(slot, button, actionType, entity);
            return;
        }
        // Only a plain click acts here: a double-click, a drag, a number-key swap or a drop would
        // repeat the purchase.
        if (actionType != class_1713.field_7790) return;
        // From DETAIL, back returns to the category view inside this handler; from MAIN it closes
        // this menu and opens the market menu.
        if (slot == SLOT_BACK) {
            if (mode == Mode.DETAIL) { mode = Mode.MAIN; build(); }
            else {
                player.method_7346();
                // Opening is handed to execute after the close, so the ShopScreenHandler is
                // created outside this click handling.
                player.method_5682().execute(() ->
                        player.method_17355(new class_747((syncId, inv, p) ->
                                new ShopScreenHandler(syncId, inv, (class_3222) p),
                                class_2561.method_43470("§8✦ §6Marché Royal §8✦"))));
            }
            return;
        }
        if (mode == Mode.MAIN) {
            // Same table as buildMain; changing one without the other sends clicks to the wrong
            // category.
            int[] catSlots = {10, 12, 14, 16, 28, 30, 32};
            for (int i = 0; i < CATEGORIES.length && i < catSlots.length; i++) {
                if (slot == catSlots[i]) {
                    // The category is set before the mode switch so that build() reaches
                    // buildDetail with a valid index.
                    selectedCategory = i; mode = Mode.DETAIL; build(); return;
                }
            }
        } else {
            // Recomputes the slot list buildDetail used, to map the clicked slot back to an entry;
            // clicks on borders or empty slots match nothing and do nothing.
            SpawnerEntry[] spawners = CATEGORIES[selectedCategory].spawners();
            int[] slots = centeredSlots(spawners.length);
            for (int i = 0; i < spawners.length; i++) {
                if (slot == slots[i]) { attemptPurchase(spawners[i]); return; }
            }
        }
    }

    // ── Purchase ──

    private void attemptPurchase(SpawnerEntry entry) {
        EconomyManager eco = RenmerexMarket.getInstance().getEconomy();
        // Both checks run before any money moves; a balance below the price ends with a chat
        // message and no charge, while a balance equal to the price passes, so 15 000 buys a 15
        // 000 entry and leaves 0.
        if (eco.getBalance(player) < entry.price()) {
            player.method_7353(class_2561.method_43470(
                    "§8[§5⚡ Spawners§8] §cSolde insuffisant ! Requis : §e"
                            + EconomyManager.format(entry.price()) + " §c🪙."), false);
            return;
        }
        // A return of -1 from method_7376 on the player's inventory means the purchase stops here
        // with a message, again before any withdrawal.
        if (player.method_31548().method_7376() == -1) {
            player.method_7353(class_2561.method_43470(
                    "§8[§5⚡ Spawners§8] §cInventaire plein !"), false);
            return;
        }

        boolean isEgg     = entry.entityId() != null && entry.entityId().startsWith("EGG:");
        boolean isPHead   = entry.entityId() != null && entry.entityId().startsWith("PHEAD:");
        boolean isRandom  = entry.entityId() == null;

        // The price is taken after both checks and before the item is made; for the random entry
        // it is the entry's own 27 000, not the price of the mob drawn.
        eco.withdraw(player, entry.price());

        class_1799 result;
        String displayName;

        if (isEgg) {
            result = new class_1799(class_1802.field_38219);
            result.method_57381(class_9334.field_49611);
            displayName = entry.displayName();
        }  else if (isPHead) {
            result = new class_1799(class_1802.field_8575);
            result.method_57381(class_9334.field_49611);
            displayName = entry.displayName();

        } else if (isRandom) {
            // A new draw over ALL_REAL_SPAWNERS on each purchase; the chat message then names the
            // drawn mob.
            SpawnerEntry picked = ALL_REAL_SPAWNERS[new Random().nextInt(ALL_REAL_SPAWNERS.length)];
            result      = createSpawnerStack(picked.entityId());
            displayName = picked.displayName();
        } else {
            result      = createSpawnerStack(entry.entityId());
            displayName = entry.displayName();
        }

        // The item is added with method_7394 after the free-slot check, then method_7381 is called
        // on the same inventory; the message reports entry.price(), which for a random draw
        // differs from the mob's listed price.
        player.method_31548().method_7394(result);
        player.method_31548().method_7381();
        player.method_7353(class_2561.method_43470(
                "§8[§5⚡ Spawners§8] §aAchat réussi ! §r" + displayName +
                        " §r§fobtenu pour §a"
                        + EconomyManager.format(entry.price()) + " §f🪙."), false);
        // Redraws the current view so the header and every entry's lore show the lowered balance
        // and the new affordability.
        build();
    }

    private static class_1799 createSpawnerStack(String entityId) {
        // Builds a stack whose compound holds an id, SpawnData.entity.id set to the given entity
        // id, and fixed short values: Delay 20, spawn delay between 200 and 800, SpawnCount 4, at
        // most 6 nearby entities, player range 16 and spawn range 4. The compound is stored on the
        // stack under field_49611 through class_9279.method_57456.
        class_1799 stack = new class_1799(class_1802.field_8849);

        class_2487 root = new class_2487();
        root.method_10582("id", "minecraft:mob_spawner");

        class_2487 spawnData   = new class_2487();
        class_2487 entityNbt   = new class_2487();
        entityNbt.method_10582("id", entityId);
        spawnData.method_10566("entity", entityNbt);
        root.method_10566("SpawnData", spawnData);

        root.method_10575("Delay",               (short) 20);
        root.method_10575("MinSpawnDelay",        (short) 200);
        root.method_10575("MaxSpawnDelay",        (short) 800);
        root.method_10575("SpawnCount",           (short) 4);
        root.method_10575("MaxNearbyEntities",    (short) 6);
        root.method_10575("RequiredPlayerRange",  (short) 16);
        root.method_10575("SpawnRange",           (short) 4);

        stack.method_57379(class_9334.field_49611,
                class_9279.method_57456(root));
        return stack;
    }

    /**
     * Yields the empty stack for every player and slot without touching either inventory.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    /**
     * Returns true for any player, with no distance or state check.
     */
    @Override
    public boolean method_7597(class_1657 player) { return true; }
}
