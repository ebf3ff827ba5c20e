/*
 * Keeps the bounty board in memory, charges creators when they publish kill bounties, tracks which
 * hunters accepted each one, counts qualifying kills, and pays out, refunds or expires bounties.
 * After each change it writes the whole set through BountyDataManager. onServerStarted must run
 * first: it stores the server used for broadcasts and creator lookups and loads saved bounties,
 * and until then notifications are skipped. State lives in concurrent maps keyed by UUID. Bounties
 * are keyed by id, cooldowns and UI sessions by player, and accepted hunters by bounty id. The
 * accepted-hunter map is never saved or loaded here, so it starts empty on every start.
 */
package cc.renmerex.market.manager;

import cc.renmerex.market.RenmerexMarket;
import cc.renmerex.market.data.BountyDataManager;
import cc.renmerex.market.economy.EconomyManager;
import cc.renmerex.market.model.Bounty;
import cc.renmerex.market.model.BountyCreationSession;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Gestion des primes : création, acceptation, progression, complétion,
 * annulation, expiration et persistance via BountyDataManager.
 */
public class BountyManager {

    // ══════════════════ CONFIGURATION ════════════════════════════════════

    public double  minBounty               = 10.0;
    /**
     * Zero or below disables the upper-bound check in canCreate.
     */
    public double  maxBounty               = 0.0;
    /**
     * This percent is added on top of the reward at creation and is not part of any refund: at 10,
     * a 100 reward costs 110, and a cancel or expiry returns 100.
     */
    public double  taxRate                 = 10.0;
    /**
     * This percent is withheld from the reward on completion: at 5, a 100 reward pays the hunter
     * 95.
     */
    public double  serverCommission        = 5.0;
    /**
     * Counts only bounties the player created that are still active.
     */
    public int     maxBountiesPerPlayer    = 5;
    public int     maxDurationHours        = 168;
    /**
     * Measured from the player's last successfully published bounty.
     */
    public long    creationCooldownMs      = 60_000L;
    public boolean globalNotifications     = true;
    public boolean completionNotifications = true;

    // ══════════════════ STATE ════════════════════════════════════════════

    private final Map<UUID, Bounty>                   bounties         = new ConcurrentHashMap<>();
    /**
     * Maps a creator UUID to the wall-clock millis of their last publication; entries are
     * overwritten, never removed, and live only in memory.
     */
    private final Map<UUID, Long>                     cooldowns        = new ConcurrentHashMap<>();
    /**
     * Holds at most one in-progress creation session per player.
     */
    private final Map<UUID, BountyCreationSession>    creationSessions = new ConcurrentHashMap<>();
    /**
     * Maps a bounty id to the hunters who accepted it; the entry is dropped once the bounty
     * completes, is cancelled or expires.
     */
    private final Map<UUID, Set<UUID>>                acceptedBy       = new ConcurrentHashMap<>();

    private final BountyDataManager dataManager;
    /**
     * Null until onServerStarted; every broadcast and creator lookup checks it first.
     */
    private       MinecraftServer   server;

    // ══════════════════ CONSTRUCTOR ══════════════════════════════════════

    public BountyManager(Path configDir) {
        this.dataManager = new BountyDataManager(configDir);
    }

    // ══════════════════ LIFECYCLE ════════════════════════════════════════

    public void onServerStarted(MinecraftServer srv) {
        this.server = srv;
        loadBounties();
    }

    public void onServerStopping() {
        // Writes every bounty regardless of status, so finished ones are kept on disk too.
        dataManager.saveAll(bounties.values());
        RenmerexMarket.LOGGER.info("[BountyBoard] Données sauvegardées ({} prime(s)).", bounties.size());
    }

    /** Fait expirer les primes actives dont la date limite est dépassée. */
    public void onTick() {
        // Each call scans every bounty; expired ones are gathered first and handled after the
        // stream ends, and each expiry refunds, notifies and saves on its own.
        List<Bounty> expired = bounties.values().stream()
                .filter(b -> b.getStatus() == Bounty.Status.ACTIVE && b.isExpired())
                .collect(Collectors.toList());
        for (Bounty b : expired) expireBounty(b);
    }

    private void loadBounties() {
        for (Bounty b : dataManager.loadAll()) {
            // Entries are keyed by id, so a duplicate id in the loaded data keeps the last one
            // read.
            bounties.put(b.getId(), b);
        }
    }

    // ══════════════════ TAX ══════════════════════════════════════════════

    public double computeFee(double reward) {
        // Example: a reward of 250 at a taxRate of 10 gives a fee of 25.
        return reward * (taxRate / 100.0);
    }

    // ══════════════════ ACCEPTATION ══════════════════════════════════════

    public boolean acceptBounty(UUID bountyId, class_3222 player) {
        Bounty b = bounties.get(bountyId);
        // Rejects unknown or inactive bounties and the creator's own bounty.
        if (b == null || !b.isActive()) return false;
        if (b.getCreatorUUID().equals(player.method_5667())) return false;

        Set<UUID> hunters = acceptedBy.computeIfAbsent(bountyId, k -> new CopyOnWriteArraySet<>());
        // Set.add returns false when the player already accepted, so a repeat acceptance also
        // reports false.
        return hunters.add(player.method_5667());
    }

    public boolean hasAccepted(UUID bountyId, UUID playerUUID) {
        Set<UUID> hunters = acceptedBy.get(bountyId);
        return hunters != null && hunters.contains(playerUUID);
    }

    // ══════════════════ VÉRIFICATION ═════════════════════════════════════

    public String canCreate(class_3222 player, double reward) {
        // Returns null when creation is allowed, otherwise a colored reason. The checks run in
        // order: amount bounds, funds, cooldown, then active count, so only the first failure is
        // reported.
        EconomyManager eco = RenmerexMarket.getInstance().getEconomy();
        double fee = computeFee(reward);
        double total = reward + fee;

        if (reward < minBounty)
            return "§cMontant minimum : §e" + minBounty + " 🪙§c.";
        if (maxBounty > 0 && reward > maxBounty)
            return "§cMontant maximum : §e" + maxBounty + " 🪙§c.";
        // The player must hold reward plus fee: a 100 reward at 10 percent needs 110.
        if (!eco.has(player, total))
            return "§cIl vous faut §e" + EconomyManager.format(total)
                    + "§c (récompense + taxe §e" + taxRate + "%§c = §e" + EconomyManager.format(fee) + "§c).";

        if (cooldowns.containsKey(player.method_5667())) {
            long elapsed = System.currentTimeMillis() - cooldowns.get(player.method_5667());
            if (elapsed < creationCooldownMs) {
                // Integer division rounds down: 59,500 ms left shows as 59s.
                long remaining = (creationCooldownMs - elapsed) / 1000L;
                return "§cAttendez encore §e" + remaining + "s§c avant de créer une prime.";
            }
        }

        long activeCount = bounties.values().stream()
                .filter(b -> b.getCreatorUUID().equals(player.method_5667()) && b.isActive())
                .count();
        if (activeCount >= maxBountiesPerPlayer)
            return "§cVous avez atteint la limite de §e" + maxBountiesPerPlayer + " §cprimes actives.";

        return null;
    }

    // ══════════════════ CRÉATION DE PRIMES ═══════════════════════════════

    public boolean createKillPlayerBounty(class_3222 creator,
                                          UUID targetUUID, String targetName,
                                          int killCount, double reward, int durationHours) {
        // Validation happens before any withdrawal, so a rejected request charges nothing and the
        // creator is told why.
        String err = canCreate(creator, reward);
        if (err != null) {
            creator.method_7353(class_2561.method_43470(prefix() + err), false);
            return false;
        }
        EconomyManager eco = RenmerexMarket.getInstance().getEconomy();
        // Reward and fee leave in one withdrawal, but only the reward is stored on the bounty.
        eco.withdraw(creator, reward + computeFee(reward));

        Bounty b = new Bounty(UUID.randomUUID(), creator.method_5667(),
                creator.method_5477().getString(), Bounty.Type.KILL);
        b.setTitle("Élimination de " + targetName);
        b.setDescription("Tuez §e" + targetName + " §r" + killCount + " fois.");
        b.setReward(reward);
        b.setTargetUUID(targetUUID);
        b.setTargetName(targetName);
        b.setKillCount(killCount);

        // Duration is applied before register, because register saves immediately and stamps the
        // creator's cooldown.
        applyDuration(b, durationHours);
        register(b);

        creator.method_7353(class_2561.method_43470(prefix() + "§aVotre prime a été publiée avec succès !"), false);
        broadcastNew(b);
        return true;
    }

    // ══════════════════ TRAITEMENT DES KILLS ═════════════════════════════

    public void handlePlayerKill(class_3222 killer, UUID victimUUID) {
        // Iterates a copy taken at call time, so bounties added during the loop are not visited.
        for (Bounty b : snapshot()) {
            // A kill counts only for active KILL bounties whose target is the victim, never for
            // self-kills, and only if the killer had accepted; one kill can advance several
            // bounties on the same victim.
            if (!b.isActive()
                    || b.getType() != Bounty.Type.KILL
                    || b.getTargetUUID() == null
                    || !b.getTargetUUID().equals(victimUUID)
                    || killer.method_5667().equals(victimUUID)
                    || !hasAccepted(b.getId(), killer.method_5667())) {
                continue;
            }

            b.setKillProgress(b.getKillProgress() + 1);
            // Overwritten on each counted kill, so with several hunters this records the latest
            // one.
            b.setExecutorUUID(killer.method_5667());
            b.setExecutorName(killer.method_5477().getString());

            killer.method_7353(class_2561.method_43470(
                    prefix() + "§6Prime §e" + b.getTitle()
                    + " §r: §a" + b.getProgressString()
                    + " §7(§a" + b.getProgressPercent() + "%§7)"), false);

            // Both branches persist: completeBounty saves at its end, otherwise the progress is
            // saved here.
            if (b.isComplete()) {
                completeBounty(b, killer);
            } else {
                save();
            }
        }
    }

    // ══════════════════ COMPLÉTION ═══════════════════════════════════════

    private void completeBounty(Bounty b, class_3222 executor) {
        b.setStatus(Bounty.Status.COMPLETED);
        // Removing the hunter set leaves no accepted hunters, so hasAccepted fails for everyone
        // afterwards.
        acceptedBy.remove(b.getId());

        // Commission comes out of the stored reward only; the creator's creation fee was taken
        // separately.
        double payout = b.getReward() * (1.0 - serverCommission / 100.0);
        RenmerexMarket.getInstance().getEconomy().deposit(executor, payout);

        executor.method_7353(class_2561.method_43470(
                prefix() + "§6Prime accomplie ! §eVous avez reçu §a"
                + EconomyManager.format(payout) + "§e !"), false);

        if (server != null) {
            // Notif au créateur
            class_3222 creator = server.method_3760().method_14602(b.getCreatorUUID());
            if (creator != null) {
                creator.method_7353(class_2561.method_43470(
                        prefix() + "§6Votre prime §e" + b.getTitle()
                        + " §6a été accomplie par §e" + executor.method_5477().getString() + "§6 !"), false);
            }
            // Broadcast
            if (completionNotifications) {
                server.method_3760().method_43514(class_2561.method_43470(
                        prefix() + "§e" + executor.method_5477().getString()
                        + " §6a accompli la prime §e" + b.getTitle()
                        + " §6et reçoit §a" + EconomyManager.format(payout) + "§6 !"), false);
            }
        }
        save();
    }

    // ══════════════════ ANNULATION & EXPIRATION ══════════════════════════

    public boolean cancelBounty(UUID bountyId, class_3222 player) {
        Bounty b = bounties.get(bountyId);
        if (b == null) return false;
        // Permission level 3 lets admins cancel other players' bounties; ownership is checked
        // before status, so a non-owner gets the ownership message even for a finished bounty.
        boolean isAdmin = player.method_5687(3); // niveau de permission 3
        if (!b.getCreatorUUID().equals(player.method_5667()) && !isAdmin) {
            player.method_7353(class_2561.method_43470(prefix() + "§cVous ne pouvez annuler que vos propres primes."), false);
            return false;
        }
        if (!b.isActive()) {
            player.method_7353(class_2561.method_43470(prefix() + "§cCette prime n'est plus active."), false);
            return false;
        }

        b.setStatus(Bounty.Status.CANCELLED);
        acceptedBy.remove(b.getId());
        // The refund goes to the creator by UUID even when an admin cancels, while the
        // confirmation goes to whoever cancelled; it covers the reward but not the fee.
        RenmerexMarket.getInstance().getEconomy().deposit(b.getCreatorUUID(), b.getReward());

        player.method_7353(class_2561.method_43470(
                prefix() + "§cPrime annulée. §eRemboursement : §a" + EconomyManager.format(b.getReward())), false);
        save();
        return true;
    }

    private void expireBounty(Bounty b) {
        // Same refund as a cancel, but triggered from onTick; the creator hears about it only if
        // online at that moment.
        b.setStatus(Bounty.Status.EXPIRED);
        acceptedBy.remove(b.getId());
        RenmerexMarket.getInstance().getEconomy().deposit(b.getCreatorUUID(), b.getReward());

        if (server != null) {
            class_3222 creator = server.method_3760().method_14602(b.getCreatorUUID());
            if (creator != null) {
                creator.method_7353(class_2561.method_43470(
                        prefix() + "§7La prime §f" + b.getTitle()
                        + "§7 a expiré. Remboursé : §a" + EconomyManager.format(b.getReward())), false);
            }
        }
        save();
    }

    // ══════════════════ QUERIES ══════════════════════════════════════════

    public List<Bounty> getActiveBounties() {
        // Highest reward first.
        return bounties.values().stream()
                .filter(Bounty::isActive)
                .sorted(Comparator.comparingDouble(Bounty::getReward).reversed())
                .collect(Collectors.toList());
    }

    public List<Bounty> getPlayerBounties(UUID playerUUID) {
        // Includes every status, newest createdAt first.
        return bounties.values().stream()
                .filter(b -> b.getCreatorUUID().equals(playerUUID))
                .sorted(Comparator.comparingLong(Bounty::getCreatedAt).reversed())
                .collect(Collectors.toList());
    }

    public Bounty getBounty(UUID id) { return bounties.get(id); }

    // ══════════════════ SESSIONS ═════════════════════════════════════════

    public void startSession(UUID playerUUID, BountyCreationSession session) {
        // Starting a new session replaces any previous one for that player.
        creationSessions.put(playerUUID, session);
    }

    public void endSession(UUID playerUUID) {
        creationSessions.remove(playerUUID);
    }

    public BountyCreationSession getSession(UUID playerUUID) {
        return creationSessions.get(playerUUID);
    }

    public boolean hasSession(UUID playerUUID) {
        return creationSessions.containsKey(playerUUID);
    }

    // ══════════════════ HELPERS ══════════════════════════════════════════

    private void register(Bounty b) {
        bounties.put(b.getId(), b);
        // The cooldown is stamped only on successful publication, so rejected attempts do not
        // restart it.
        cooldowns.put(b.getCreatorUUID(), System.currentTimeMillis());
        save();
    }

    private void applyDuration(Bounty b, int hours) {
        // Zero or negative hours leave expiresAt as the Bounty already had it; the long literal
        // keeps the product in long, so 24 hours adds 86,400,000 ms without int overflow.
        if (hours > 0) b.setExpiresAt(System.currentTimeMillis() + hours * 3_600_000L);
    }

    private void broadcastNew(Bounty b) {
        // Skipped when global notifications are off or before the server is known.
        if (!globalNotifications || server == null) return;
        server.method_3760().method_43514(class_2561.method_43470(
                prefix() + "§6🎯 Nouvelle prime : §e" + b.getTitle()
                + " §7(Récompense : §a" + EconomyManager.format(b.getReward()) + "§7)"), false);
    }

    /**
     * Every mutation rewrites the full set, not just the changed bounty.
     */
    private void save() { dataManager.saveAll(bounties.values()); }
    private List<Bounty> snapshot() { return new ArrayList<>(bounties.values()); }
    private static String prefix() { return "§8[§6🎯 BountyBoard§8] §r"; }
}
