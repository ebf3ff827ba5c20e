/*
 * Keeps the auction listings in one in-memory list, loaded from ah_listings.nbt when constructed
 * and rewritten in full after every accepted add or remove. Each listing is serialized through
 * AuctionListing's NBT methods with the registry lookup given at construction, and a per-seller
 * cap limits how many listings one seller may hold.
 */
package cc.renmerex.market.auction;

import cc.renmerex.market.RenmerexMarket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_7225;

/**
 * Gère toutes les annonces de l'hôtel des ventes.
 */
public class AuctionManager {

    private final List<AuctionListing>    listings = new ArrayList<>();
    private final Path                    dataFile;
    private final class_7225.class_7874 registryLookup;
    private final int                     maxPerPlayer;

    /**
     * load runs last because it needs both dataFile and registryLookup to be set.
     */
    public AuctionManager(Path configDir, class_7225.class_7874 registryLookup, int maxPerPlayer) {
        this.dataFile       = configDir.resolve("ah_listings.nbt");
        this.registryLookup = registryLookup;
        this.maxPerPlayer   = maxPerPlayer;
        load();
    }

    // ── Opérations ───────────────────────────────────────────────────────────

    /** Ajoute une annonce. Retourne false si le joueur a atteint la limite. */
    public boolean addListing(AuctionListing listing) {
        // With maxPerPlayer 3 and three existing listings for this seller, the count is 3 and the
        // add is rejected; with maxPerPlayer 0, every add is rejected.
        long count = listings.stream()
                .filter(l -> l.getSellerUUID().equals(listing.getSellerUUID()))
                .count();
        if (count >= maxPerPlayer) return false;
        listings.add(listing);
        // If this write fails, the error is only logged: the listing stays in memory and the
        // method still returns true.
        save();
        return true;
    }

    public boolean removeListing(UUID id) {
        // The file is rewritten only when something was actually removed.
        boolean removed = listings.removeIf(l -> l.getId().equals(id));
        if (removed) save();
        return removed;
    }

    public AuctionListing getListing(UUID id) {
        return listings.stream().filter(l -> l.getId().equals(id)).findFirst().orElse(null);
    }

    public List<AuctionListing> getAllListings() {
        // A read-only live view, so it reflects later adds and removes.
        return Collections.unmodifiableList(listings);
    }

    public List<AuctionListing> getListingsOf(UUID playerUUID) {
        // Stream.toList builds an unmodifiable list at call time, so unlike getAllListings it does
        // not follow later changes.
        return listings.stream().filter(l -> l.getSellerUUID().equals(playerUUID)).toList();
    }

    public int getMaxPerPlayer() { return maxPerPlayer; }

    // ── Persistance ──────────────────────────────────────────────────────────

    public void save() {
        try {
            Files.createDirectories(dataFile.getParent());
            class_2487 root = new class_2487();
            class_2499    list = new class_2499();
            for (AuctionListing l : listings) {
                list.add(l.toNbt(registryLookup));
            }
            root.method_10566("listings", list);
            try (OutputStream os = Files.newOutputStream(dataFile)) {
                class_2507.method_10634(root, os);
            }
        } catch (IOException e) {
            RenmerexMarket.LOGGER.error("[AH] Erreur sauvegarde listings: {}", e.getMessage());
        }
    }

    private void load() {
        // A missing file just leaves the list empty, with nothing logged.
        if (!Files.exists(dataFile)) return;
        try (InputStream is = Files.newInputStream(dataFile)) {
            class_2487 root = class_2507.method_10629(is, class_2505.method_53898());
            // Type 10 is the NBT compound tag, matching the compounds that toNbt writes under this
            // key.
            class_2499 list = root.method_10554("listings", 10);
            for (int i = 0; i < list.size(); i++) {
                AuctionListing l = AuctionListing.fromNbt(list.method_10602(i), registryLookup);
                // Entries that fromNbt rejects are skipped silently, so one bad entry does not
                // stop the others from loading.
                if (l != null) listings.add(l);
            }
            RenmerexMarket.LOGGER.info("[AH] {} annonce(s) chargée(s).", listings.size());
        } catch (IOException | RuntimeException e) {
            // Listings read before the error are kept, and the unreadable file is kept aside so
            // the next save does not overwrite the others.
            dataFile.toFile().renameTo(dataFile.resolveSibling("ah_listings.nbt.bak").toFile());
            RenmerexMarket.LOGGER.error("[AH] Erreur chargement listings: {}", e.getMessage());
        }
    }
}
