/*
 * Mutable record of one kill bounty. The constructor fixes its id, creator and type, starts it
 * ACTIVE and stamps createdAt with the current epoch milliseconds, and every other field is filled
 * through setters. The target is held either as a player (name and UUID) or as a mob string, with
 * killProgress counted against killCount. The helpers derive expiry, activity, completion and
 * display text from these fields and the system clock, so running out of time never changes status
 * by itself.
 */
package cc.renmerex.market.model;

import java.util.UUID;

/**
 * Represents a bounty posted on the RenmerexMarket.
 * A bounty can be by player or mob type.
 */
public class Bounty {

    /**
     * KILL is the only constant, so every bounty built here is a kill bounty.
     */
    public enum Type {
        KILL
    }

    public enum Status {
        ACTIVE, COMPLETED, CANCELLED, EXPIRED
    }

    private final UUID id;
    private final UUID creatorUUID;
    private final String creatorName;
    private final Type type;
    /**
     * The only one of the first five fields that can change; nothing in this class sets EXPIRED,
     * because a time-out is reported by isExpired instead.
     */
    private Status status;

    private String title;
    private String description;
    private double reward;
    private long createdAt;
    private long expiresAt; // 0 = no expiry

    private String targetName;
    private UUID targetUUID;
    private String targetMob;
    /**
     * Kills required; both this and killProgress stay 0 until set.
     */
    private int killCount;
    private int killProgress;
    private UUID executorUUID;
    private String executorName;

    public Bounty(UUID id, UUID creatorUUID, String creatorName, Type type) {
        this.id = id;
        this.creatorUUID = creatorUUID;
        this.creatorName = creatorName;
        this.type = type;
        this.status = Status.ACTIVE;
        this.createdAt = System.currentTimeMillis();
    }

    // ========== GETTERS ==========

    public UUID getId() {
        return id;
    }

    public UUID getCreatorUUID() {
        return creatorUUID;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public Type getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public double getReward() {
        return reward;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getTargetName() {
        return targetName;
    }

    public UUID getTargetUUID() {
        return targetUUID;
    }

    public String getTargetMob() {
        return targetMob;
    }

    public int getKillCount() {
        return killCount;
    }

    public int getKillProgress() {
        return killProgress;
    }

    public UUID getExecutorUUID() {
        return executorUUID;
    }

    public String getExecutorName() {
        return executorName;
    }

    // ========== SETTERS ==========

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReward(double reward) {
        this.reward = reward;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetUUID(UUID targetUUID) {
        this.targetUUID = targetUUID;
    }

    public void setTargetMob(String targetMob) {
        this.targetMob = targetMob;
    }

    public void setKillCount(int killCount) {
        this.killCount = killCount;
    }

    public void setKillProgress(int killProgress) {
        this.killProgress = killProgress;
    }

    public void setExecutorUUID(UUID executorUUID) {
        this.executorUUID = executorUUID;
    }

    public void setExecutorName(String executorName) {
        this.executorName = executorName;
    }

    // ========== HELPERS ==========

    public boolean isExpired() {
        if (expiresAt == 0)
            return false;
        // The comparison is strict: at exactly expiresAt the bounty does not yet count as expired.
        return System.currentTimeMillis() > expiresAt;
    }

    public boolean isActive() {
        // A bounty still marked ACTIVE but past its expiry reports false here.
        return status == Status.ACTIVE && !isExpired();
    }

    public boolean isComplete() {
        // With the default killCount of 0, this is true before any kill is recorded.
        return killProgress >= killCount;
    }

    public int getProgressPercent() {
        // Guards the division below, which would otherwise give NaN or infinity.
        if (killCount == 0)
            return 0;
        // The cast truncates, so 2 of 3 kills gives 66.67, reported as 66; the value is not
        // clamped, so 5 of 4 gives 125.
        return (int) ((double) killProgress / killCount * 100.0);
    }

    public String getProgressString() {
        return killProgress + "/" + killCount;
    }

    public String getTimeRemaining() {
        if (expiresAt == 0)
            return "Illimitée";
        long diff = expiresAt - System.currentTimeMillis();
        if (diff <= 0)
            return "Expirée";
        // Whole hours and leftover minutes, with seconds dropped: 5,430,000 ms gives "1h 30m", and
        // 45,000 ms gives "0m".
        long hours = diff / 3600000;
        long minutes = (diff % 3600000) / 60000;
        if (hours > 0)
            return hours + "h " + minutes + "m";
        return minutes + "m";
    }
}
