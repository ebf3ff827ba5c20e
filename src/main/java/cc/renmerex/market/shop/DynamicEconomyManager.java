package cc.renmerex.market.shop;

import cc.renmerex.market.RenmerexMarket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Dynamic economy engine: prices drop as items are sold, recover over time.
 * Maintains a per-item price multiplier (1.0 = base price).
 * Multipliers decay when items are sold en masse and recover gradually.
 */
public class DynamicEconomyManager {

    private final RenmerexMarket mod;

    // Accumulated sales since last update (reset every update interval)
    private final Map<class_1792, Long> soldSinceUpdate = new HashMap<>();

    // Current price multiplier per item (1.0 = base price)
    private final Map<class_1792, Double> multipliers = new HashMap<>();

    private final Path multipliersFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    // Config
    private long saturationThreshold = 256;
    private double decayRate = 0.001;
    private double recoveryRate = 0.05;
    private double minMultiplier = 0.2;
    private double maxMultiplier = 3.0;

    public DynamicEconomyManager(RenmerexMarket mod, Path configDir) {
        this.mod = mod;
        this.multipliersFile = configDir.resolve("multipliers.json");
        loadMultipliers();
    }

    // ========== CONFIGURATION ==========

    public void configure(long saturationThreshold, double decayRate,
            double recoveryRate, double minMult, double maxMult) {
        this.saturationThreshold = saturationThreshold;
        this.decayRate = decayRate;
        this.recoveryRate = recoveryRate;
        this.minMultiplier = minMult;
        this.maxMultiplier = maxMult;
    }

    // ========== SALE REGISTRATION ==========

    /**
     * Register a sale and return the adjusted total price for the given quantity.
     * Returns 0 if the item has no base price.
     */
    public double registerSaleAndGetPrice(class_1792 item, int quantity) {
        // A negative base price means the item is unsellable. It returns 0 and the sale is not
        // counted.
        double base = mod.getPriceManager().getBasePrice(item);
        if (base < 0)
            return 0;
        soldSinceUpdate.merge(item, (long) quantity, Long::sum);
        // The sale is priced at the current multiplier. The quantity only lowers prices at the
        // next updatePrices.
        return base * quantity * getEffectiveMultiplier(item);
    }

    /** Returns the multiplier currently applied to this item. */
    public double getEffectiveMultiplier(class_1792 item) {
        double dyn = multipliers.getOrDefault(item, 1.0);
        // Deal of the day bonus (multiplicative on top)
        if (item == mod.getShopManager().getDealOfTheDay()) {
            dyn *= mod.getShopManager().getDealMultiplier();
        }
        // Happy Hour multiplier (global)
        if (mod.getShopManager().isHappyHourActive()) {
            dyn *= mod.getShopManager().getHappyHourMultiplier();
        }
        // The upper bound is three times maxMultiplier so deal and Happy Hour boosts can pass the
        // dynamic cap. With defaults, 3.0 × 3.0 × 1.5 = 13.5 is clamped to 9.0.
        return Math.max(minMultiplier, Math.min(maxMultiplier * 3, dyn));
    }

    /** Returns the current displayed price for a single unit (no quantity). */
    public double getCurrentPrice(class_1792 item) {
        double base = mod.getPriceManager().getBasePrice(item);
        // Returns -1 for unsellable items, unlike registerSaleAndGetPrice, which returns 0.
        if (base < 0)
            return -1;
        return base * getEffectiveMultiplier(item);
    }

    // ========== PERIODIC UPDATE ==========

    /**
     * Adjusts multipliers based on sales since last call.
     */
    public void updatePrices() {
        // Only currently sellable items are adjusted. Multipliers of other items stay as loaded.
        for (class_1792 item : mod.getPriceManager().getSellableItems()) {
            long sold = soldSinceUpdate.getOrDefault(item, 0L);
            double cur = multipliers.getOrDefault(item, 1.0);

            // Only sales beyond the threshold decay the price. For example, 1,256 sold against 256
            // gives an excess of 1,000 × 0.001, a 1.0 drop. Selling exactly 256 leaves the price
            // unchanged.
            if (sold >= saturationThreshold) {
                // Over-selling: decay price
                long excess = sold - saturationThreshold;
                cur = Math.max(minMultiplier, cur - excess * decayRate);
            } else if (sold == 0) {
                // Not selling: recover price
                cur = Math.min(maxMultiplier, cur + recoveryRate);
            } else {
                // Some sales: slight recovery
                cur = Math.min(maxMultiplier, cur + recoveryRate * 0.3);
            }

            multipliers.put(item, cur);
        }

        // Clears counts for every item, including ones not iterated above.
        soldSinceUpdate.clear();
        saveMultipliers();
        RenmerexMarket.LOGGER.info("[Shop] Prix dynamiques mis à jour.");
    }

    // ========== PERSISTENCE ==========

    private void loadMultipliers() {
        if (!Files.exists(multipliersFile))
            return;
        // Entries read before an error stay in the map.
        try (Reader reader = Files.newBufferedReader(multipliersFile)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                class_2960 id = class_2960.method_12829(entry.getKey());
                if (id == null)
                    continue;
                class_1792 item = class_7923.field_41178.method_10223(id);
                if (item != null)
                    multipliers.put(item, entry.getValue().getAsDouble());
            }
        } catch (IOException | RuntimeException e) {
            // The unreadable file is kept aside, so the next save does not overwrite it.
            multipliersFile.toFile().renameTo(multipliersFile.resolveSibling("multipliers.json.bak").toFile());
            RenmerexMarket.LOGGER.error("[Shop] Erreur chargement multipliers.json: {}", e.getMessage());
        }
    }

    /**
     * Rewrites the whole file from the map, so it holds exactly the in-memory entries.
     */
    private void saveMultipliers() {
        try {
            Files.createDirectories(multipliersFile.getParent());
            JsonObject obj = new JsonObject();
            multipliers.forEach((item, mult) -> {
                class_2960 id = class_7923.field_41178.method_10221(item);
                obj.addProperty(id.toString(), mult);
            });
            try (Writer writer = Files.newBufferedWriter(multipliersFile)) {
                gson.toJson(obj, writer);
            }
        } catch (IOException e) {
            RenmerexMarket.LOGGER.error("[Shop] Erreur sauvegarde multipliers.json: {}", e.getMessage());
        }
    }

    /**
     * Returns the live map, so changes go to disk at the next save.
     */
    public Map<class_1792, Double> getMultipliers() {
        return multipliers;
    }
}
