/*
 * Holds one auction-house offer, fixed after construction: seller, item stack, price and listing
 * time. The public constructor creates a new offer with a random id and the current time, while
 * fromNbt rebuilds a saved offer through the private constructor from the keys toNbt writes, so
 * the id and timestamp survive a save and reload.
 */
package cc.renmerex.market.auction;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

/**
 * Représente une annonce dans l'hôtel des ventes.
 */
public class AuctionListing {

    /**
     * AuctionManager finds and removes listings by this value.
     */
    private final UUID id;
    private final UUID sellerUUID;
    private final String sellerName;
    private final class_1799 item;
    private final double price;
    private final long listedAt;

    public AuctionListing(UUID sellerUUID, String sellerName, class_1799 item, double price) {
        this.id = UUID.randomUUID();
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        // The item goes through method_7972 here and again in getItem, so the field itself is
        // never returned.
        this.item = item.method_7972();
        this.price = price;
        this.listedAt = System.currentTimeMillis();
    }

    private AuctionListing(UUID id, UUID sellerUUID, String sellerName,
                           class_1799 item, double price, long listedAt) {
        this.id = id;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.item = item;
        this.price = price;
        this.listedAt = listedAt;
    }

    public UUID getId() { return id; }
    public UUID getSellerUUID() { return sellerUUID; }
    public String getSellerName() { return sellerName; }
    public class_1799 getItem() { return item.method_7972(); }
    public double getPrice() { return price; }
    public long getListedAt() { return listedAt; }

    // ── Sérialisation NBT ────────────────────────────────────────────────────

    public class_2487 toNbt(class_7225.class_7874 registryLookup) {
        class_2487 tag = new class_2487();
        tag.method_10582("id",         id.toString());
        tag.method_10582("sellerUUID", sellerUUID.toString());
        tag.method_10582("sellerName", sellerName);
        tag.method_10549("price",      price);
        tag.method_10544("listedAt",   listedAt);
        tag.method_10566("item",  item.method_57358(registryLookup));
        return tag;
    }

    public static AuctionListing fromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        try {
            // Any exception while parsing, such as a malformed id string, makes fromNbt return
            // null.
            UUID id         = UUID.fromString(tag.method_10558("id"));
            UUID sellerUUID = UUID.fromString(tag.method_10558("sellerUUID"));
            String sellerName = tag.method_10558("sellerName");
            double price    = tag.method_10574("price");
            long listedAt   = tag.method_10537("listedAt");
            class_2487 itemTag = tag.method_10562("item");
            class_1799 item  = class_1799.method_57360(registryLookup, itemTag)
                                       .orElse(class_1799.field_8037);
            // If method_7960 is true for the decoded item, or for the field_8037 fallback used
            // when decoding yields nothing, the entry is dropped by returning null.
            if (item.method_7960()) return null;
            return new AuctionListing(id, sellerUUID, sellerName, item, price, listedAt);
        } catch (Exception e) {
            return null;
        }
    }
}
