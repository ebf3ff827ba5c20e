/*
 * Holds the market's tunable settings as public fields that start at built-in defaults and are
 * overridden from config.json. Construction and reload both go through loadOrCreate, which either
 * writes the default file and parses it, or parses the existing file. parse copies each known key
 * from its section into the matching field. Missing sections or keys leave the current value
 * untouched, and read errors are logged instead of thrown.
 */
package cc.renmerex.market.data;

import cc.renmerex.market.RenmerexMarket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Charge et expose config.json. Les valeurs par défaut sont écrites si absentes.
 */
public class ConfigManager {

    private final Path configFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Root object of the last successfully parsed file. It stays null if the first read fails,
     * which makes parse a no-op.
     */
    private JsonObject config;

    // --- Valeurs exposées (avec defaults) ---

    // Auction House
    public int    ahMaxListingsPerPlayer = 5;
    public double ahMinPrice             = 1.0;
    public double ahMaxPrice             = 1_000_000.0;

    // Primes (BountyBoard)
    public double bountyTaxRate = 10.0;

    // Économie dynamique
    public long   shopSaturationThreshold  = 256L;
    public double shopDecayRate            = 0.001;
    public double shopRecoveryRate         = 0.05;
    public double shopMinMultiplier        = 0.2;
    public double shopMaxMultiplier        = 3.0;
    public long   shopUpdateIntervalTicks  = 6000L;

    // Deal du Jour
    public double dealMultiplier = 3.0;

    // Happy Hour
    public double happyHourMultiplier  = 1.5;
    public int    happyHourDuration    = 30; // minutes

    // Objectif mondial communautaire
    public long   worldGoalTarget      = 1_000_000L;
    public String worldGoalItem        = "minecraft:oak_log";
    public String worldGoalDesc        = "Collecte communautaire";

    /**
     * Loads straight away, so the fields already hold the file's values once the constructor
     * returns.
     */
    public ConfigManager(Path configDir) {
        this.configFile = configDir.resolve("config.json");
        loadOrCreate();
    }

    /**
     * Chooses between creating and reading by file existence only. An existing file that is empty
     * or invalid JSON is not replaced with defaults; the error is only logged.
     */
    private void loadOrCreate() {
        if (!Files.exists(configFile)) {
            createDefault();
            return;
        }
        try (Reader reader = Files.newBufferedReader(configFile)) {
            // Malformed JSON, or a top-level value that is not an object, is logged like a read
            // error and leaves the fields as they were.
            config = JsonParser.parseReader(reader).getAsJsonObject();
            // A value of the wrong type makes a getAs call throw partway through parse. Fields
            // assigned before the bad key keep their new values, and later fields keep their old
            // ones.
            parse();
        } catch (IOException | RuntimeException e) {
            RenmerexMarket.LOGGER.error("[Config] Erreur lecture config.json: {}", e.getMessage());
        }
    }

    private void parse() {
        if (config == null) return;

        // Each section is optional: obj returns null when the key is absent or not an object, and
        // then the whole block is skipped.
        JsonObject ah = obj(config, "auction_house");
        if (ah != null) {
            // Each getter receives the current field as its fallback, so an absent key keeps
            // either the built-in default or the value from an earlier load.
            ahMaxListingsPerPlayer = getInt(ah, "max_listings_per_player", ahMaxListingsPerPlayer);
            ahMinPrice             = getDbl(ah, "min_price", ahMinPrice);
            ahMaxPrice             = getDbl(ah, "max_price", ahMaxPrice);
        }

        JsonObject eco = obj(config, "economy");
        if (eco != null) {
            shopSaturationThreshold = getLong(eco, "saturation_threshold", shopSaturationThreshold);
            shopDecayRate           = getDbl(eco, "decay_rate", shopDecayRate);
            shopRecoveryRate        = getDbl(eco, "recovery_rate", shopRecoveryRate);
            shopMinMultiplier       = getDbl(eco, "min_price_multiplier", shopMinMultiplier);
            shopMaxMultiplier       = getDbl(eco, "max_price_multiplier", shopMaxMultiplier);
            shopUpdateIntervalTicks = getLong(eco, "update_interval_ticks", shopUpdateIntervalTicks);
        }

        JsonObject deal = obj(config, "deal_of_the_day");
        if (deal != null) {
            dealMultiplier = getDbl(deal, "multiplier", dealMultiplier);
        }

        JsonObject hh = obj(config, "happy_hour");
        if (hh != null) {
            happyHourMultiplier = getDbl(hh, "multiplier", happyHourMultiplier);
            happyHourDuration   = getInt(hh, "duration_minutes", happyHourDuration);
        }

        JsonObject bounty = obj(config, "bounty");
        if (bounty != null) {
            bountyTaxRate = getDbl(bounty, "tax_rate", bountyTaxRate);
        }

        JsonObject wg = obj(config, "world_goal");
        if (wg != null) {
            worldGoalTarget = getLong(wg, "target_amount", worldGoalTarget);
            worldGoalItem   = getString(wg, "item", worldGoalItem);
            worldGoalDesc   = getString(wg, "description", worldGoalDesc);
        }
    }

    private void createDefault() {
        try {
            Files.createDirectories(configFile.getParent());
            // These values match the field initialisers except world_goal.description, which is
            // longer, so a freshly created file changes worldGoalDesc on the first parse.
            String defaultJson = """
                    {
                      "auction_house": {
                        "max_listings_per_player": 5,
                        "min_price": 1.0,
                        "max_price": 1000000.0
                      },
                      "economy": {
                        "saturation_threshold": 256,
                        "update_interval_ticks": 6000,
                        "min_price_multiplier": 0.2,
                        "max_price_multiplier": 3.0,
                        "recovery_rate": 0.05,
                        "decay_rate": 0.001
                      },
                      "deal_of_the_day": {
                        "multiplier": 3.0
                      },
                      "happy_hour": {
                        "duration_minutes": 30,
                        "multiplier": 1.5
                      },
                      "bounty": {
                        "tax_rate": 10.0
                      },
                      "world_goal": {
                        "item": "minecraft:oak_log",
                        "target_amount": 1000000,
                        "description": "Collecte communautaire de bûches"
                      }
                    }
                    """;
            // Only reached when the file did not exist, so no user settings are overwritten here.
            Files.writeString(configFile, defaultJson);
            // Parsing the same literal that was just written keeps the fields in step with the
            // file on disk.
            config = JsonParser.parseString(defaultJson).getAsJsonObject();
            parse();
        } catch (IOException e) {
            RenmerexMarket.LOGGER.error("[Config] Erreur création config.json: {}", e.getMessage());
        }
    }

    /**
     * Rereads or recreates the file without resetting the fields first. A key removed from the
     * file since the last load keeps its previous value, not the built-in default.
     */
    public void reload() {
        loadOrCreate();
    }

    // --- Helpers ---
    private JsonObject obj(JsonObject parent, String key) {
        // Rejects non-object values, such as a number where a section should be, so parse skips
        // that section instead of throwing.
        if (parent.has(key) && parent.get(key).isJsonObject())
            return parent.getAsJsonObject(key);
        return null;
    }
    /**
     * The typed getters test only whether the key is present. If the key holds JSON null, an
     * array, an object or a non-numeric string, the numeric getAs calls throw, and loadOrCreate
     * catches the exception.
     */
    private int    getInt(JsonObject o, String key, int def)       { return o.has(key) ? o.get(key).getAsInt() : def; }
    private double getDbl(JsonObject o, String key, double def)    { return o.has(key) ? o.get(key).getAsDouble() : def; }
    private long   getLong(JsonObject o, String key, long def)     { return o.has(key) ? o.get(key).getAsLong() : def; }
    private String getString(JsonObject o, String key, String def) { return o.has(key) ? o.get(key).getAsString() : def; }
}
