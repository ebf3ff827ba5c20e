/*
 * Keeps every player's coin balance in an in-memory map keyed by UUID and mirrors it to
 * fitnacoins.json. The constructor loads the file once. Each successful deposit, withdraw and
 * setBalance writes the whole map back through save. The overloads that take a class_3222 pass the
 * UUID from its method_5667 to the UUID versions. A UUID with no entry reads as a zero balance.
 */
package cc.renmerex.market.economy;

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
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Gère les soldes de tous les joueurs et la persistance du fichier fitnacoins.json.
 */
public class EconomyManager {

    /**
     * Holds only UUIDs that were loaded or written; reads use getOrDefault, so getBalance never
     * adds entries.
     */
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Path dataFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public EconomyManager(Path configDir) {
        this.dataFile = configDir.resolve("fitnacoins.json");
        load();
    }

    // ─── Lecture ────────────────────────────────────────────────────────────────

    public double getBalance(UUID uuid) {
        return balances.getOrDefault(uuid, 0.0);
    }

    public double getBalance(class_3222 player) {
        return getBalance(player.method_5667());
    }

    public boolean has(UUID uuid, double amount) {
        // has(uuid, 0) is true for any UUID, including ones with no entry.
        return getBalance(uuid) >= amount;
    }

    public boolean has(class_3222 player, double amount) {
        return has(player.method_5667(), amount);
    }

    // ─── Écriture ────────────────────────────────────────────────────────────────

    public double deposit(UUID uuid, double amount) {
        // A negative amount changes nothing and returns the current balance. Zero passes, which
        // creates an entry and triggers a save.
        if (amount < 0) return getBalance(uuid);
        double newBal = getBalance(uuid) + amount;
        balances.put(uuid, newBal);
        save();
        return newBal;
    }

    public double deposit(class_3222 player, double amount) {
        return deposit(player.method_5667(), amount);
    }

    public boolean withdraw(UUID uuid, double amount) {
        // Refuses negative amounts and overdrafts. For example, withdrawing 10.0 from 10.0
        // succeeds and leaves 0.0, while withdrawing 10.01 returns false.
        if (amount < 0) return false;
        double current = getBalance(uuid);
        if (current < amount) return false;
        balances.put(uuid, current - amount);
        save();
        return true;
    }

    public boolean withdraw(class_3222 player, double amount) {
        return withdraw(player.method_5667(), amount);
    }

    public boolean transfer(UUID from, UUID to, double amount) {
        // The withdrawal runs first, so an insufficient or negative amount leaves both balances
        // untouched. On success the file is saved twice, once for each step.
        if (!withdraw(from, amount)) return false;
        deposit(to, amount);
        return true;
    }

    /** Fixe directement le solde, plancher à zéro. */
    public void setBalance(UUID uuid, double amount) {
        // Negative inputs are clamped: setBalance(id, -5) stores 0.0.
        balances.put(uuid, Math.max(0, amount));
        save();
    }

    // ─── Formatage ──────────────────────────────────────────────────────────────

    public static String format(double amount) {
        return String.format("%.2f", amount) + " \uD83E\uDE99"; // 🪙
    }

    // ─── I/O ────────────────────────────────────────────────────────────────────

    private void load() {
        // A missing file leaves the map empty, and the first save creates the file.
        if (!Files.exists(dataFile)) return;
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                // An entry whose key is not a UUID or whose value is not numeric is dropped on its
                // own; the other entries still load.
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    double bal = entry.getValue().getAsDouble();
                    balances.put(uuid, bal);
                } catch (Exception ignored) {
                }
            }
            RenmerexMarket.LOGGER.info("[RenmerexMarket] {} soldes chargés.", balances.size());
        } catch (IOException | RuntimeException e) {
            // The unreadable file is kept aside, so the next save does not overwrite its balances.
            dataFile.toFile().renameTo(dataFile.resolveSibling("fitnacoins.json.bak").toFile());
            RenmerexMarket.LOGGER.error("[RenmerexMarket] Erreur chargement fitnacoins.json: {}", e.getMessage());
        }
    }

    /**
     * Public so callers can force a write. Each call rebuilds the JSON object from the whole map
     * and overwrites the file.
     */
    public void save() {
        try {
            Files.createDirectories(dataFile.getParent());
            JsonObject obj = new JsonObject();
            balances.forEach((uuid, bal) -> obj.addProperty(uuid.toString(), bal));
            try (Writer writer = Files.newBufferedWriter(dataFile)) {
                gson.toJson(obj, writer);
            }
        } catch (IOException e) {
            RenmerexMarket.LOGGER.error("[RenmerexMarket] Erreur sauvegarde fitnacoins.json: {}", e.getMessage());
        }
    }
}
