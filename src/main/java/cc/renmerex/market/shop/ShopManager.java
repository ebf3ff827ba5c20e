/*
 * Holds shop-wide state: the deal-of-the-day item, the happy hour end time and world goal
 * progress. The constructor loads shop_data.json, then picks today's deal. processSale prices a
 * sale through DynamicEconomyManager.registerSaleAndGetPrice, whose multiplier reads the deal and
 * happy hour values back from this class. It then pays the player and adds to the world goal, and
 * reaching the goal starts a happy hour. Only the deal item, deal date, happy hour end and goal
 * progress are saved; values from configure and the setters live in memory only.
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Manages the Deal of the Day, Happy Hour events, and world goals.
 */
public class ShopManager {

    private final RenmerexMarket mod;
    private final Path dataFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * May be null; every broadcast checks it and is skipped when it is absent.
     */
    private final MinecraftServer server;

    // ---- Deal of the Day ----
    private class_1792 dealOfTheDay = null;
    /**
     * Starts empty so it never matches today's date, and the first refresh therefore picks a deal.
     */
    private String dealDate = "";
    /**
     * Also printed in the deal announcement after an int cast, so 2.5 would read as x2.
     */
    private double dealMultiplier = 3.0;

    // ---- Happy Hour ----
    private long happyHourEnd = 0; // timestamp in ms, 0 = inactive
    private double happyHourMultiplier = 1.5;
    /**
     * Used only when a reached world goal starts a happy hour; startHappyHour itself takes its
     * minutes as an argument.
     */
    private int happyHourDurationMinutes = 30;

    // ---- World Goal ----
    private long worldGoalProgress = 0; // items sold towards goal
    private long worldGoalTarget = 1_000_000;
    private class_1792 worldGoalItem = null;
    private String worldGoalDesc = "Objectif communautaire";

    public ShopManager(RenmerexMarket mod, Path configDir, MinecraftServer server) {
        this.mod = mod;
        this.dataFile = configDir.resolve("shop_data.json");
        this.server = server;
        // load must run first, so that a deal stored for today, including one set by
        // setDealOfTheDay, is kept instead of being picked again.
        load();
        refreshDealIfNeeded();
    }

    // ========== DEAL OF THE DAY ==========

    public class_1792 getDealOfTheDay() {
        return dealOfTheDay;
    }

    public double getDealMultiplier() {
        return dealMultiplier;
    }

    /** Called on tick — refreshes deal if a new day has started. */
    public void refreshDealIfNeeded() {
        // ISO year-month-day text in the system default time zone, so the deal changes at local
        // midnight.
        String today = LocalDate.now().toString();
        // A null deal forces a pick even when the stored date is today.
        if (today.equals(dealDate) && dealOfTheDay != null)
            return;

        // Pick a random sellable item
        Set<class_1792> sellable = mod.getPriceManager().getSellableItems();
        // With no sellable items, nothing is chosen and dealDate stays unchanged, so every later
        // tick tries again.
        if (sellable.isEmpty())
            return;

        List<class_1792> pool = new ArrayList<>(sellable);
        // The same date gives the same seed and index for the same pool size; the item is the same
        // only if the set iterates in the same order.
        Random rng = new Random(today.hashCode()); // deterministic for same day
        dealOfTheDay = pool.get(rng.nextInt(pool.size()));
        dealDate = today;
        save();

        RenmerexMarket.LOGGER.info("[Shop] Nouveau Deal du Jour : {} ({})",
                class_7923.field_41178.method_10221(dealOfTheDay), today);
        if (server != null) {
            server.method_3760().method_43514(
                    class_2561.method_43470(
                            "§6§l[DEAL DU JOUR] §fAujourd'hui : §e"
                                    + class_7923.field_41178.method_10221(dealOfTheDay).method_12832()
                                            .replace('_', ' ')
                                    + " §f— prix boosté §ax" + (int) dealMultiplier + " §fau §/shop !"),
                    false);
        }
    }

    /** Admin override: set deal of the day manually. */
    public void setDealOfTheDay(class_1792 item) {
        // Stores the item as given and marks it as today's, so refreshDealIfNeeded keeps it, if it
        // is not null, until the date changes; nothing is announced.
        this.dealOfTheDay = item;
        this.dealDate = LocalDate.now().toString();
        save();
    }

    // ========== HAPPY HOUR ==========

    public boolean isHappyHourActive() {
        // False while happyHourEnd is 0, and also at the exact end millisecond.
        return System.currentTimeMillis() < happyHourEnd;
    }

    public double getHappyHourMultiplier() {
        return happyHourMultiplier;
    }

    public long getHappyHourRemainingSeconds() {
        long diff = happyHourEnd - System.currentTimeMillis();
        return diff > 0 ? diff / 1000 : 0;
    }

    /** Start a Happy Hour for the given number of minutes. */
    public void startHappyHour(int minutes) {
        // Replaces any running happy hour with one that ends this many minutes from now, rather
        // than extending it; the long cast keeps minutes times 60,000 from overflowing int.
        this.happyHourEnd = System.currentTimeMillis() + (long) minutes * 60_000L;
        save();
    }

    public void setHappyHourMultiplier(double m) {
        // Not saved, and it applies at once to a running happy hour through
        // getEffectiveMultiplier.
        this.happyHourMultiplier = m;
    }

    public void setHappyHourDuration(int minutes) {
        this.happyHourDurationMinutes = minutes;
    }

    // ========== WORLD GOAL ==========

    public long getWorldGoalProgress() {
        return worldGoalProgress;
    }

    public long getWorldGoalTarget() {
        return worldGoalTarget;
    }

    public class_1792 getWorldGoalItem() {
        return worldGoalItem;
    }

    public String getWorldGoalDesc() {
        return worldGoalDesc;
    }

    /** Progress 0–100%. */
    public double getWorldGoalPercent() {
        if (worldGoalTarget <= 0)
            return 0;
        // For example, 250,000 of 1,000,000 gives 25.0; progress beyond the target is capped at
        // 100.
        return Math.min(100.0, worldGoalProgress * 100.0 / worldGoalTarget);
    }

    /**
     * Call when items are sold — adds to progress, triggers Happy Hour on
     * completion.
     */
    public void addWorldGoalProgress(class_1792 item, long amount) {
        // Only the goal item counts; with no goal item, every sold item does.
        if (worldGoalItem != null && item != worldGoalItem) return;
        // Counts items, not money earned.
        worldGoalProgress += amount;
        save();
        // Overshoot is dropped: with a target of 1,000,000, progress of 999,990 plus a sale of 64
        // reaches 1,000,054, starts a happy hour and resets to 0, losing the extra 54.
        if (worldGoalProgress >= worldGoalTarget) {
            triggerHappyHour();
            worldGoalProgress = 0; // reset for next goal
            save();
        }
    }

    private void triggerHappyHour() {
        // Uses the configured duration and restarts the timer even if a happy hour is already
        // running.
        startHappyHour(happyHourDurationMinutes);
        if (server != null) {
            server.method_3760().method_43514(
                    class_2561.method_43470(
                            "§a§l[HAPPY HOUR] §fObjectif mondial atteint ! Prix boostés x" + happyHourMultiplier
                                    + " pendant "
                                    + happyHourDurationMinutes + " minutes !"),
                    false);
        }
    }

    /** Configure deal, Happy Hour and world goal settings. */
    public void configure(double dealMult, double hhMult, int hhDuration,
            long wgTarget, class_1792 wgItem, String wgDesc) {
        // These take effect at once: a new deal multiplier changes the current deal's price, and a
        // new target is checked on the next counted sale. None of these values is saved.
        this.dealMultiplier = dealMult;
        this.happyHourMultiplier = hhMult;
        this.happyHourDurationMinutes = hhDuration;
        this.worldGoalTarget = wgTarget;
        this.worldGoalItem = wgItem;
        this.worldGoalDesc = wgDesc;
    }

    // ========== HOOK: called on every sale ==========

    /**
     * Apply all dynamic modifiers and return the final earn.
     */
    public double processSale(class_3222 player, class_1792 item, int quantity) {
        // Base earn through dynamic economy
        double earned = mod.getDynamicEconomy().registerSaleAndGetPrice(item, quantity);
        // earned is 0 when the base price is negative (the sale is not recorded) or when the base
        // price or quantity is 0 (the dynamic economy still records the quantity); in either case
        // nothing is paid and the goal does not move.
        if (earned > 0) {
            // Deal-of-day and happy-hour multipliers are applied by
            // getEffectiveMultiplier — already included in registerSaleAndGetPrice.
            mod.getEconomy().deposit(player, earned);
            addWorldGoalProgress(item, quantity);
        }
        return earned;
    }

    // ========== TICK ==========

    public void onTick() {
        // Runs every tick; once today's deal is set, this is only a date string comparison that
        // returns early.
        refreshDealIfNeeded();
    }

    // ========== PERSISTENCE ==========

    private void load() {
        if (!Files.exists(dataFile))
            return;
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            // Each key is optional; a missing one leaves its default in place.
            if (obj.has("dealOfTheDay")) {
                class_2960 id = class_2960.method_12829(obj.get("dealOfTheDay").getAsString());
                // An identifier that fails to parse gives null and leaves dealOfTheDay unset.
                if (id != null)
                    dealOfTheDay = class_7923.field_41178.method_10223(id);
            }
            if (obj.has("dealDate"))
                dealDate = obj.get("dealDate").getAsString();
            if (obj.has("happyHourEnd"))
                happyHourEnd = obj.get("happyHourEnd").getAsLong();
            if (obj.has("worldGoalProgress"))
                worldGoalProgress = obj.get("worldGoalProgress").getAsLong();
        } catch (IOException | RuntimeException e) {
            // The unreadable file is kept aside, so the next save does not overwrite it.
            dataFile.toFile().renameTo(dataFile.resolveSibling("shop_data.json.bak").toFile());
            RenmerexMarket.LOGGER.error("[Shop] Erreur chargement shop_data.json: {}", e.getMessage());
        }
    }

    public void save() {
        try {
            Files.createDirectories(dataFile.getParent());
            JsonObject obj = new JsonObject();
            // A null deal is left out, so the next load leaves dealOfTheDay null and the next
            // refresh picks one.
            if (dealOfTheDay != null) {
                obj.addProperty("dealOfTheDay", class_7923.field_41178.method_10221(dealOfTheDay).toString());
            }
            obj.addProperty("dealDate", dealDate);
            obj.addProperty("happyHourEnd", happyHourEnd);
            obj.addProperty("worldGoalProgress", worldGoalProgress);
            try (Writer writer = Files.newBufferedWriter(dataFile)) {
                gson.toJson(obj, writer);
            }
        } catch (IOException e) {
            // Failures are only logged; the in-memory state stays as it is.
            RenmerexMarket.LOGGER.error("[Shop] Erreur sauvegarde shop_data.json: {}", e.getMessage());
        }
    }
}
