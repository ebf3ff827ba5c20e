/*
 * Keeps a base price for each item in memory and mirrors the table to prices.json in the given
 * config directory. Loading fills one insertion-ordered map in three passes: prices read from the
 * file, then reference prices that only fill gaps, then a rule-based price for each remaining
 * registry entry, where the first matching rule in computeAutoPrice wins. The file is rewritten
 * when a pass adds entries, when the file is absent, and on each setBasePrice call. An item counts
 * as sellable only by having a map entry, which is what isSellable, getSellableItems and
 * getBasePrice read.
 */
package cc.renmerex.market.shop;

import cc.renmerex.market.RenmerexMarket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Gère les prix de base des items dans prices.json.
 * Génère automatiquement un prix pour les items du registre qui n'en ont pas encore.
 * Les prix peuvent être ajustés manuellement dans prices.json.
 */
public class PriceManager {

    /**
     * Insertion order sets the key order of the JSON that save writes. Entries read from the file
     * come first, in file order, then gap-filling reference prices, then auto-priced items in
     * registry iteration order. A setBasePrice call on a new item appends it at the end.
     */
    private final Map<class_1792, Double> basePrices = new LinkedHashMap<>();
    private final Path pricesFile;
    /**
     * Pretty printing puts one entry per line, which keeps prices.json editable by hand.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public PriceManager(Path configDir) {
        // The constructor loads at once, so creating a PriceManager may already write prices.json,
        // for example when the file is missing or when registry entries without a price get
        // auto-priced.
        this.pricesFile = configDir.resolve("prices.json");
        loadAndMerge();
    }

    /**
     * -1.0 marks an item with no entry. Values from prices.json or setBasePrice are stored with no
     * range check, so isSellable is the membership test.
     */
    public double getBasePrice(class_1792 item) {
        return basePrices.getOrDefault(item, -1.0);
    }

    /**
     * Membership alone decides this, whatever price the entry holds.
     */
    public boolean isSellable(class_1792 item) {
        return basePrices.containsKey(item);
    }

    public Set<class_1792> getSellableItems() {
        // A read-only view, not a copy: it reflects later reloads and setBasePrice calls, and
        // callers cannot add or remove items through it.
        return Collections.unmodifiableSet(basePrices.keySet());
    }

    public void loadOrReload() {
        // Clearing first drops file entries removed since the last load. A removed item that
        // computeAutoPrice prices gets its auto price back, and because that counts as added,
        // prices.json is rewritten with it. For example, deleting the dirt line and reloading
        // restores 0.3 for dirt.
        basePrices.clear();
        loadAndMerge();
    }

    public void setBasePrice(class_1792 item, double price) {
        // Each call rewrites the whole file synchronously. Any double is accepted, and an item
        // without an entry becomes sellable.
        basePrices.put(item, price);
        save();
    }

    // ── Chargement + merge ──────────────────────────────────────────────

    private void loadAndMerge() {
        // 1. Charger prices.json existant (override manuel)
        if (Files.exists(pricesFile)) {
            // Reading happens only when the file exists; a missing file goes straight to the other
            // passes and then to a save.
            try (Reader reader = Files.newBufferedReader(pricesFile)) {
                JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                for (var entry : obj.entrySet()) {
                    // Keys that method_12829 cannot turn into a class_2960 come back null and are
                    // skipped, as are ids that fail the round-trip check below. Neither kind stays
                    // in the map, so the next save drops them from prices.json.
                    class_2960 id = class_2960.method_12829(entry.getKey());
                    if (id == null) continue;
                    class_1792 item = class_7923.field_41178.method_10223(id);
                    // An unregistered id gives the registry's default, air, which is skipped too.
                    if (item == null || !id.equals(class_7923.field_41178.method_10221(item))) continue;
                    basePrices.put(item, entry.getValue().getAsDouble());
                }
            } catch (IOException | RuntimeException e) {
                // A root that is not a JSON object, malformed JSON, or a value that is not a number
                // lands here too. Entries read before the error stay in the map, the unreadable
                // file is kept aside so the save below does not overwrite its manual prices, and
                // loading carries on with the other steps.
                pricesFile.toFile().renameTo(pricesFile.resolveSibling("prices.json.bak").toFile());
                RenmerexMarket.LOGGER.error("[Shop] Erreur chargement prices.json: {}", e.getMessage());
            }
        }

        // 2. Ajouter les prix manuels de référence (ne pas écraser)
        int before = basePrices.size();
        // Reference prices only fill gaps: an item already read from prices.json keeps the file
        // value. Because this pass runs before the scan, a reference price also takes precedence
        // over computeAutoPrice.
        for (var entry : buildManualPrices().entrySet()) {
            class_2960 id = class_2960.method_12829(entry.getKey());
            if (id == null) continue;
            class_1792 item = class_7923.field_41178.method_10223(id);
            if (item != null && !basePrices.containsKey(item)) {
                basePrices.put(item, entry.getValue());
            }
        }

        // 3. Scanner tous les items du registre — auto-price pour ceux qui n'ont pas encore de prix
        for (class_1792 item : class_7923.field_41178) {
            // Items priced from the file keep that price, so changing a rule in computeAutoPrice
            // affects only items that have no line in prices.json yet.
            if (basePrices.containsKey(item)) continue;
            double price = computeAutoPrice(item);
            // computeAutoPrice returns -1.0 for items it rejects, and only positive prices enter
            // the map, so those items stay unsellable.
            if (price > 0) {
                basePrices.put(item, price);
            }
            // prix négatif → item non vendable
        }

        // before was sampled after the file pass, so added counts only reference and auto prices.
        // For example, 800 usable file entries plus 50 newly priced items give added = 50, which
        // triggers a save.
        int added = basePrices.size() - before;
        // A missing file also forces a save, which covers the first run and the case where an
        // unreadable file was renamed aside above. Otherwise the file is left untouched.
        if (added > 0 || !Files.exists(pricesFile)) {
            save();
            RenmerexMarket.LOGGER.info("[Shop] {} items au total ({} ajoutés).", basePrices.size(), added);
        } else {
            RenmerexMarket.LOGGER.info("[Shop] {} prix chargés.", basePrices.size());
        }
    }

    /**
     * Calcule un prix automatique d'après l'identifiant de l'item.
     * Retourne -1 si l'item ne doit pas être vendable.
     */
    private double computeAutoPrice(class_1792 item) {
        // The rules below match only the method_12832 string (no namespace, as the example shows),
        // so two ids that give the same string get the same price.
        class_2960 regId = class_7923.field_41178.method_10221(item);
        if (regId == null) return -1.0;
        String id = regId.method_12832(); // ex: "oak_log"

        // ── Exclusions : non-vendable ──
        if (id.equals("air") || id.equals("cave_air") || id.equals("void_air")
                || id.equals("barrier") || id.equals("light")
                || id.equals("structure_block") || id.equals("command_block")
                || id.equals("jigsaw") || id.equals("bedrock")) {
            // -1.0 tells loadAndMerge to leave the item out of the map.
            return -1.0;
        }

        // ── Minerais & ressources (prix fixe) ──
        if (id.contains("ancient_debris")) return 500;
        if (id.contains("nether_quartz_ore")) return 5;
        if (id.contains("nether_gold_ore")) return 10;
        // Deepslate ores come before the plain ones because contains("diamond_ore") also matches
        // deepslate_diamond_ore. That id returns 120 here, while diamond_ore falls through to 100.
        if (id.contains("deepslate_diamond_ore")) return 120;
        if (id.contains("deepslate_emerald_ore")) return 60;
        if (id.contains("deepslate_gold_ore")) return 25;
        if (id.contains("deepslate_iron_ore")) return 10;
        if (id.contains("deepslate_copper_ore")) return 4;
        if (id.contains("deepslate_coal_ore")) return 2;
        if (id.contains("deepslate_lapis_ore")) return 6;
        if (id.contains("deepslate_redstone_ore")) return 4;
        if (id.contains("diamond_ore")) return 100;
        if (id.contains("emerald_ore")) return 50;
        if (id.contains("gold_ore")) return 20;
        if (id.contains("iron_ore")) return 8;
        if (id.contains("copper_ore")) return 3;
        if (id.contains("coal_ore")) return 2;
        if (id.contains("lapis_ore")) return 5;
        if (id.contains("redstone_ore")) return 3;

        // ── Blocs de stockage ──
        if (id.equals("diamond_block")) return 720;
        if (id.equals("emerald_block")) return 360;
        if (id.equals("gold_block")) return 144;
        if (id.equals("iron_block")) return 57.6;
        if (id.equals("coal_block")) return 21.6;
        if (id.equals("lapis_block")) return 36;
        if (id.equals("redstone_block")) return 21.6;
        if (id.equals("copper_block")) return 14.4;
        if (id.equals("netherite_block")) return 5040;
        if (id.equals("amethyst_block")) return 57.6;
        if (id.equals("raw_iron_block")) return 43.2;
        if (id.equals("raw_gold_block")) return 108;
        if (id.equals("raw_copper_block")) return 14.4;

        // ── Bois ──
        if (id.contains("stripped_") && (id.endsWith("_log") || id.endsWith("_wood"))) return 6;
        if (id.endsWith("_log") || id.endsWith("_wood")) return 5;
        if (id.endsWith("_planks")) return 1.5;
        // These shape suffixes apply to every material, not only wood, because they come early.
        // stone_brick_slab returns 0.8 here and never reaches the stone_brick rule.
        if (id.endsWith("_slab")) return 0.8;
        if (id.endsWith("_stairs")) return 1.2;
        if (id.endsWith("_fence") && !id.endsWith("_fence_gate")) return 1.0;
        if (id.endsWith("_fence_gate")) return 1.5;
        if (id.endsWith("_door")) return 2;
        if (id.endsWith("_trapdoor")) return 2;
        if (id.endsWith("_button")) return 0.5;
        if (id.endsWith("_pressure_plate")) return 1;
        // _hanging_sign also ends in _sign, so both kinds of sign return 1 from the first test.
        if (id.endsWith("_sign") || id.endsWith("_hanging_sign")) return 1;

        // ── Pierre & variantes ──
        if (id.equals("stone")) return 0.5;
        if (id.equals("cobblestone")) return 0.5;
        if (id.equals("deepslate")) return 1;
        if (id.equals("cobbled_deepslate")) return 0.8;
        if (id.equals("granite") || id.equals("polished_granite")) return 0.8;
        if (id.equals("diorite") || id.equals("polished_diorite")) return 0.8;
        if (id.equals("andesite") || id.equals("polished_andesite")) return 0.8;
        if (id.equals("calcite") || id.equals("tuff")) return 0.6;
        if (id.contains("tuff_brick") || id.contains("polished_tuff") || id.contains("chiseled_tuff")) return 1;
        if (id.equals("end_stone") || id.equals("end_stone_bricks") || id.equals("chiseled_end_stone_bricks")) return 5;
        if (id.contains("cracked_stone") || id.contains("chiseled_stone")) return 2;
        if (id.contains("stone_brick")) return 1.5;
        if (id.contains("mossy_cobblestone") || id.contains("mossy_stone_brick")) return 1.5;
        if (id.contains("sandstone")) return 1.5;
        // quartz alone returns 4 and any other id containing quartz returns 5; nether_quartz_ore
        // already left earlier with 5.
        if (id.equals("quartz")) return 4;
        if (id.contains("quartz")) return 5;
        // Ids containing brick that nothing above matched get 2 unless they contain nether. Those
        // go on to the nether_brick rule further down and get 3.
        if (id.contains("brick") && !id.contains("nether")) return 2;
        if (id.equals("obsidian")) return 15;
        if (id.equals("crying_obsidian")) return 20;
        if (id.equals("basalt") || id.equals("polished_basalt") || id.equals("smooth_basalt")) return 1;
        if (id.equals("blackstone") || id.contains("polished_blackstone") || id.contains("chiseled_blackstone")) return 1;
        // gilded_blackstone contains neither polished_blackstone nor chiseled_blackstone, so it
        // passes the line above and reaches 15 here.
        if (id.contains("gilded_blackstone")) return 15;

        // ── Sol & gravier ──
        if (id.equals("dirt") || id.equals("coarse_dirt") || id.equals("rooted_dirt")) return 0.3;
        if (id.equals("grass_block") || id.equals("mycelium") || id.equals("podzol")) return 0.5;
        if (id.equals("farmland") || id.equals("dirt_path")) return 0.3;
        if (id.equals("sand") || id.equals("red_sand")) return 1.5;
        if (id.equals("gravel")) return 1;
        if (id.equals("clay")) return 2;
        if (id.equals("mud") || id.equals("packed_mud") || id.equals("muddy_mangrove_roots")) return 0.4;
        if (id.equals("soul_sand") || id.equals("soul_soil")) return 2;

        // ── Végétation ──
        if (id.contains("azalea_leaves")) return 0.5;
        // azalea_leaves is tested first because it also ends with _leaves, which would give 0.2.
        if (id.endsWith("_leaves")) return 0.2;
        if (id.endsWith("_sapling")) return 1;
        if (id.equals("moss_block")) return 1;
        if (id.equals("moss_carpet")) return 0.3;
        if (id.equals("vine") || id.equals("cave_vines") || id.equals("twisting_vines") || id.equals("weeping_vines")) return 0.3;
        if (id.equals("bamboo") || id.equals("bamboo_block")) return 1;
        if (id.equals("hay_block")) return 10;
        // Any id with mushroom in it that no earlier rule took gets 1.5 here.
        if (id.contains("mushroom")) return 1.5;
        if (id.contains("flower") || id.equals("dandelion") || id.equals("poppy")
                || id.contains("tulip") || id.contains("orchid") || id.contains("allium")
                || id.contains("daisy") || id.equals("cornflower") || id.equals("lily_of_the_valley")
                || id.equals("wither_rose") || id.equals("lilac") || id.equals("rose_bush")
                || id.equals("peony") || id.equals("sunflower") || id.equals("oxeye_daisy")
                || id.equals("azure_bluet") || id.equals("blue_orchid")) return 0.5;
        if (id.equals("pitcher_plant") || id.equals("torchflower")) return 5;
        if (id.contains("mangrove")) return 4;
        if (id.contains("cherry")) return 4;
        if (id.equals("lily_pad")) return 0.5;
        if (id.equals("sea_pickle")) return 2;
        if (id.equals("kelp") || id.equals("dried_kelp_block")) return 1;
        if (id.equals("dead_bush") || id.equals("fern") || id.equals("large_fern") || id.equals("grass") || id.equals("tall_grass")) return 0.1;
        if (id.equals("spore_blossom")) return 5;
        if (id.equals("azalea") || id.equals("flowering_azalea")) return 3;
        if (id.contains("pink_petals")) return 1;

        // ── Nether & End ──
        if (id.contains("sculk")) return 5;
        if (id.equals("netherrack")) return 0.3;
        if (id.contains("nether_brick")) return 3;
        if (id.equals("magma_block")) return 5;
        if (id.equals("shroomlight")) return 10;
        if (id.equals("glowstone")) return 20;
        if (id.equals("nether_wart_block") || id.equals("warped_wart_block")) return 5;
        // Crimson or warped ids still left get 4. warped_wart_block was taken one line earlier at
        // 5, and suffixes such as _planks or _slab were caught by the shape rules.
        if (id.contains("crimson") || id.contains("warped")) return 4;
        if (id.equals("bone_block")) return 8;
        if (id.contains("purpur")) return 10;
        if (id.equals("chorus_flower") || id.equals("chorus_plant")) return 8;
        if (id.equals("end_rod")) return 5;

        // ── Froid & eau ──
        if (id.equals("ice")) return 2;
        if (id.equals("packed_ice")) return 5;
        if (id.equals("blue_ice")) return 15;
        if (id.equals("snow_block") || id.equals("snow")) return 1;
        if (id.equals("powder_snow")) return 2;

        // ── Lumières ──
        if (id.equals("torch") || id.equals("soul_torch")) return 0.1;
        if (id.equals("lantern") || id.equals("soul_lantern")) return 3;
        if (id.equals("sea_lantern")) return 15;
        if (id.equals("shroomlight")) return 10;
        if (id.equals("froglight") || id.contains("froglight")) return 8;
        if (id.contains("candle")) return 2;

        // ── Verre & décoratif ──
        if (id.endsWith("_stained_glass") || id.endsWith("_stained_glass_pane")) return 1.5;
        if (id.contains("glass")) return 1;
        if (id.endsWith("_wool")) return 2;
        if (id.endsWith("_carpet")) return 0.8;
        if (id.endsWith("_terracotta")) return 2;
        if (id.equals("terracotta")) return 1.5;
        // endsWith("_concrete") does not match an id ending in _concrete_powder, so powder still
        // reaches the next line for 1.5.
        if (id.endsWith("_concrete")) return 2;
        if (id.endsWith("_concrete_powder")) return 1.5;
        if (id.endsWith("_banner")) return 5;
        if (id.endsWith("_bed")) return 5;

        // ── Mécaniques & tech ──
        if (id.contains("shulker_box")) return 100;
        if (id.equals("barrel")) return 8;
        if (id.equals("chest")) return 5;
        if (id.equals("trapped_chest")) return 6;
        if (id.equals("ender_chest")) return 500;
        if (id.equals("furnace") || id.equals("blast_furnace") || id.equals("smoker")) return 8;
        if (id.equals("crafting_table")) return 4;
        if (id.equals("anvil") || id.equals("chipped_anvil") || id.equals("damaged_anvil")) return 50;
        if (id.equals("enchanting_table")) return 200;
        if (id.equals("brewing_stand")) return 50;
        if (id.equals("bookshelf")) return 20;
        if (id.equals("chiseled_bookshelf")) return 25;
        if (id.equals("lectern")) return 15;
        if (id.equals("beacon")) return 5000;
        if (id.equals("conduit")) return 3000;
        if (id.equals("bell")) return 50;
        if (id.equals("loom") || id.equals("cartography_table") || id.equals("grindstone")
                || id.equals("stonecutter") || id.equals("smithing_table")
                || id.equals("fletching_table")) return 10;
        if (id.equals("composter")) return 5;
        if (id.equals("cauldron")) return 10;
        if (id.equals("hopper")) return 20;
        if (id.equals("dropper") || id.equals("dispenser")) return 10;
        if (id.equals("piston") || id.equals("sticky_piston")) return 8;
        if (id.equals("observer")) return 8;
        if (id.equals("comparator") || id.equals("repeater")) return 3;
        if (id.equals("daylight_detector")) return 5;
        if (id.equals("target")) return 5;
        if (id.equals("jukebox")) return 30;
        if (id.equals("note_block")) return 5;
        if (id.equals("tnt")) return 20;
        if (id.equals("sponge") || id.equals("wet_sponge")) return 30;
        if (id.equals("honey_block") || id.equals("honeycomb_block")) return 20;
        if (id.equals("slime_block")) return 25;
        if (id.equals("lodestone")) return 200;
        if (id.equals("respawn_anchor")) return 150;
        if (id.contains("amethyst") || id.contains("budding_amethyst")) return 8;
        if (id.contains("coral")) return 3;
        if (id.equals("sponge")) return 30;
        // dark_prismarine and prismarine_crystals come before the contains("prismarine") rule, so
        // they get 8 instead of 5.
        if (id.equals("dark_prismarine")) return 8;
        if (id.equals("prismarine_crystals")) return 8;
        if (id.contains("prismarine")) return 5;

        // ── Items de base (craft, nature) ──
        if (id.equals("stick")) return 0.2;
        if (id.equals("bowl")) return 0.3;
        if (id.equals("flint")) return 1;
        if (id.equals("paper")) return 1;
        if (id.equals("book")) return 5;
        if (id.equals("string")) return 2;
        if (id.equals("feather")) return 1.5;
        if (id.equals("leather")) return 4;
        if (id.equals("bone")) return 2;
        if (id.equals("gunpowder")) return 4;
        if (id.equals("sugar_cane")) return 1;
        if (id.equals("cactus")) return 1;
        if (id.equals("wheat")) return 2;
        if (id.equals("carrot")) return 2.5;
        if (id.equals("potato")) return 2;
        if (id.equals("egg")) return 0.5;
        if (id.equals("ink_sac")) return 3;
        if (id.equals("glow_ink_sac")) return 10;
        if (id.equals("coal")) return 3;
        if (id.equals("charcoal")) return 2;
        if (id.equals("iron_ingot")) return 8;
        if (id.equals("gold_ingot")) return 20;
        if (id.equals("copper_ingot")) return 3;
        if (id.equals("diamond")) return 100;
        if (id.equals("emerald")) return 50;
        if (id.equals("lapis_lazuli")) return 5;
        if (id.equals("redstone")) return 3;
        if (id.equals("netherite_ingot")) return 700;
        if (id.equals("netherite_scrap")) return 200;
        if (id.equals("amethyst_shard")) return 8;
        if (id.equals("raw_iron")) return 6;
        if (id.equals("raw_gold")) return 15;
        if (id.equals("raw_copper")) return 2;
        if (id.equals("blaze_rod")) return 15;
        if (id.equals("ender_pearl")) return 20;
        if (id.equals("ghast_tear")) return 30;
        if (id.equals("magma_cream")) return 8;
        if (id.equals("slime_ball")) return 5;
        if (id.equals("spider_eye")) return 3;
        if (id.equals("rotten_flesh")) return 0.5;
        if (id.equals("phantom_membrane")) return 12;
        if (id.equals("shulker_shell")) return 80;
        if (id.equals("nautilus_shell")) return 40;
        if (id.equals("heart_of_the_sea")) return 500;
        if (id.equals("nether_star")) return 3000;
        if (id.equals("elytra")) return 5000;
        if (id.equals("totem_of_undying")) return 1000;
        if (id.equals("dragon_egg")) return 99999;
        if (id.equals("name_tag")) return 30;
        if (id.equals("saddle")) return 40;
        if (id.equals("lead")) return 10;
        if (id.equals("honey_bottle")) return 5;
        if (id.equals("honeycomb")) return 5;
        if (id.equals("rabbit_hide")) return 2;
        if (id.equals("rabbit_foot")) return 25;
        if (id.equals("turtle_scute")) return 30;
        if (id.equals("armadillo_scute")) return 20;
        if (id.equals("prismarine_shard")) return 5;
        if (id.equals("nether_wart")) return 5;
        if (id.equals("blaze_powder")) return 8;
        if (id.equals("glowstone_dust")) return 6;
        if (id.equals("sugar")) return 1;
        if (id.equals("fermented_spider_eye")) return 10;
        if (id.equals("glistering_melon_slice")) return 15;
        if (id.equals("golden_carrot")) return 25;
        if (id.equals("golden_apple")) return 50;
        if (id.equals("enchanted_golden_apple")) return 5000;
        if (id.equals("dragon_breath")) return 100;
        if (id.equals("sweet_berries")) return 2;
        if (id.equals("glow_berries")) return 3;
        if (id.equals("beetroot")) return 2;
        if (id.equals("melon_slice")) return 1;
        if (id.equals("pumpkin")) return 3;
        if (id.equals("cocoa_beans")) return 2;
        if (id.equals("clay_ball")) return 0.5;

        // ── Nourriture cuite ──
        if (id.equals("cooked_beef") || id.equals("cooked_porkchop")
                || id.equals("cooked_mutton") || id.equals("cooked_rabbit")) return 4;
        if (id.equals("cooked_chicken")) return 3;
        if (id.equals("cooked_cod") || id.equals("cooked_salmon")) return 3.5;
        if (id.equals("bread")) return 3;

        // ── Disques musicaux ──
        if (id.startsWith("music_disc_")) return 50;

        // ── Têtes & crânes ──
        if (id.endsWith("_head") || id.endsWith("_skull")) return 50;

        // ── Templates de forge ──
        if (id.startsWith("smithing_template")) return 200;

        // ── Pottery sherds ──
        if (id.contains("pottery_sherd")) return 20;

        // ── Trims d'armure ──
        if (id.contains("armor_trim")) return 150;

        // ── Motifs de bannière ──
        if (id.contains("banner_pattern")) return 30;

        // ── Items restants : bloc posable ? prix fixe ──
        if (item instanceof class_1747) return 1;

        // ── Tout le reste → non vendable ──
        return -1.0;
    }

    // ── Prix manuels de référence (n'écrasent pas prices.json) ──────────

    private Map<String, Double> buildManualPrices() {
        return Map.of();
    }

    // ── Sauvegarde ──────────────────────────────────────────────────────

    private void save() {
        try {
            // Creates configDir if needed, so the first save works even before the directory
            // exists. The try also covers this step.
            Files.createDirectories(pricesFile.getParent());
            JsonObject obj = new JsonObject();
            // Entries are written in map order. Keys are id.toString(), which are the strings
            // loadAndMerge later passes to method_12829, and values are JSON numbers.
            basePrices.forEach((item, price) -> {
                class_2960 id = class_7923.field_41178.method_10221(item);
                if (id != null) obj.addProperty(id.toString(), price);
            });
            // newBufferedWriter truncates an existing prices.json, so the file is replaced with
            // the current map and anything no longer in the map is gone from it.
            try (Writer writer = Files.newBufferedWriter(pricesFile)) {
                gson.toJson(obj, writer);
            }
        } catch (IOException e) {
            // Write errors are logged and swallowed while the in-memory prices stay as they are,
            // so the map and the file can differ until the next successful save.
            RenmerexMarket.LOGGER.error("[Shop] Erreur sauvegarde prices.json: {}", e.getMessage());
        }
    }
}
