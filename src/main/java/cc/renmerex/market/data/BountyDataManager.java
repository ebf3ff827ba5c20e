/*
 * Persists bounties as a pretty-printed JSON array in bounties.json under the given directory and
 * rebuilds them on start. saveAll turns each Bounty into a JSON object with toJson and rewrites
 * the whole file. loadAll reads the array back through fromJson and skips entries that fail to
 * parse or have type RESOURCE. The two converters must agree on property names: a key written by
 * toJson but read under another name in fromJson would be dropped or would fail on reload. Read
 * and write errors are logged rather than thrown.
 */
package cc.renmerex.market.data;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.model.Bounty;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class BountyDataManager {

    /**
     * Set once at construction; saveAll and loadAll both work only on this file.
     */
    private final Path dataFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public BountyDataManager(Path configDir) {
        this.dataFile = configDir.resolve("bounties.json");
    }

    /**
     * Serialises every bounty before touching the disk, then truncates and rewrites the file in
     * one pass; an empty collection writes []. An IOException is only logged, so the caller cannot
     * tell whether the save happened.
     */
    public void saveAll(Collection<Bounty> bounties) {
        JsonArray arr = new JsonArray();
        for (Bounty b : bounties) {
            arr.add(toJson(b));
        }
        try {
            // Creates the directory on the first save; getParent is non-null because the path was
            // resolved from a directory.
            Files.createDirectories(dataFile.getParent());
            try (Writer w = Files.newBufferedWriter(dataFile)) {
                gson.toJson(arr, w);
            }
        } catch (IOException e) {
            RenmerexMarket.LOGGER.error("[BountyBoard] Erreur sauvegarde bounties.json: {}", e.getMessage());
        }
    }

    /**
     * Returns a new mutable list. A missing file returns an empty list early, before the
     * loaded-count message is logged.
     */
    public List<Bounty> loadAll() {
        List<Bounty> result = new ArrayList<>();
        if (!Files.exists(dataFile)) return result;

        try (Reader r = Files.newBufferedReader(dataFile)) {
            // Single-entry failures are skipped below; any other failure lands in the outer catch.
            JsonArray arr = JsonParser.parseReader(r).getAsJsonArray();
            for (JsonElement el : arr) {
                try {
                    // Ignore les anciennes primes RESOURCE (type supprimé)
                    JsonObject obj = el.getAsJsonObject();
                    // The check needs type to be a JSON primitive; a type value that is an object
                    // or array throws here and is caught below as a corrupt entry.
                    if (obj.has("type") && obj.get("type").getAsString().equals("RESOURCE")) {
                        RenmerexMarket.LOGGER.info("[BountyBoard] Prime RESOURCE ignorée (type supprimé) : {}",
                                obj.has("title") ? obj.get("title").getAsString() : "sans titre");
                        continue;
                    }
                    result.add(fromJson(obj));
                } catch (Exception e) {
                    RenmerexMarket.LOGGER.warn("[BountyBoard] Prime corrompue ignorée: {}", e.getMessage());
                }
            }
        } catch (IOException | RuntimeException e) {
            // The unreadable file is kept aside, so the next save does not overwrite its bounties.
            dataFile.toFile().renameTo(dataFile.resolveSibling("bounties.json.bak").toFile());
            RenmerexMarket.LOGGER.error("[BountyBoard] Erreur chargement bounties.json: {}", e.getMessage());
        }
        RenmerexMarket.LOGGER.info("[BountyBoard] {} prime(s) chargée(s).", result.size());
        return result;
    }

    /**
     * A null description is stored as an empty string, so it reads back as "" rather than null.
     * Target fields are written only when set, and executorName only together with executorUUID,
     * which mirrors the has() checks in fromJson.
     */
    private JsonObject toJson(Bounty b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.getId().toString());
        o.addProperty("creatorUUID", b.getCreatorUUID().toString());
        o.addProperty("creatorName", b.getCreatorName());
        o.addProperty("type", b.getType().name());
        o.addProperty("status", b.getStatus().name());
        o.addProperty("title", b.getTitle());
        o.addProperty("description", b.getDescription() != null ? b.getDescription() : "");
        o.addProperty("reward", b.getReward());
        o.addProperty("createdAt", b.getCreatedAt());
        o.addProperty("expiresAt", b.getExpiresAt());
        if (b.getTargetUUID() != null) o.addProperty("targetUUID", b.getTargetUUID().toString());
        if (b.getTargetName() != null) o.addProperty("targetName", b.getTargetName());
        if (b.getTargetMob() != null)  o.addProperty("targetMob", b.getTargetMob());
        o.addProperty("killCount", b.getKillCount());
        o.addProperty("killProgress", b.getKillProgress());
        if (b.getExecutorUUID() != null) {
            o.addProperty("executorUUID", b.getExecutorUUID().toString());
            o.addProperty("executorName", b.getExecutorName());
        }
        return o;
    }

    /**
     * Builds the Bounty from its four identity values, then applies the rest through setters. id,
     * creatorUUID, creatorName, type, status, title, reward, createdAt and expiresAt must be
     * present; if one is missing, get() returns null and the chained call throws, which loadAll
     * counts as a corrupt entry.
     */
    private Bounty fromJson(JsonObject o) {
        UUID id = UUID.fromString(o.get("id").getAsString());
        UUID creatorUUID = UUID.fromString(o.get("creatorUUID").getAsString());
        String creatorName = o.get("creatorName").getAsString();
        Bounty.Type type = Bounty.Type.valueOf(o.get("type").getAsString());

        Bounty b = new Bounty(id, creatorUUID, creatorName, type);
        b.setStatus(Bounty.Status.valueOf(o.get("status").getAsString()));
        b.setTitle(o.get("title").getAsString());
        if (o.has("description")) b.setDescription(o.get("description").getAsString());
        b.setReward(o.get("reward").getAsDouble());
        b.setCreatedAt(o.get("createdAt").getAsLong());
        b.setExpiresAt(o.get("expiresAt").getAsLong());
        if (o.has("targetUUID")) b.setTargetUUID(UUID.fromString(o.get("targetUUID").getAsString()));
        if (o.has("targetName")) b.setTargetName(o.get("targetName").getAsString());
        if (o.has("targetMob"))  b.setTargetMob(o.get("targetMob").getAsString());
        // These are the defaults for entries saved without kill fields: an object lacking both
        // keys loads with killCount 1 and killProgress 0.
        b.setKillCount(o.has("killCount") ? o.get("killCount").getAsInt() : 1);
        b.setKillProgress(o.has("killProgress") ? o.get("killProgress").getAsInt() : 0);
        // executorName is read only when executorUUID exists, matching toJson, which writes the
        // two together; a UUID without a name throws here.
        if (o.has("executorUUID")) {
            b.setExecutorUUID(UUID.fromString(o.get("executorUUID").getAsString()));
            b.setExecutorName(o.get("executorName").getAsString());
        }
        return b;
    }
}
