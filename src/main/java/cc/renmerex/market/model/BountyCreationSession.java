/*
 * Mutable holder for the values collected while a bounty is built through chat; a new session
 * starts at the PLAYER_TARGET step, its public fields are written directly, and its numeric fields
 * stay zero until set.
 */
package cc.renmerex.market.model;

import java.util.UUID;

/**
 * Tracks an in-progress bounty creation session via chat messages.
 */
public class BountyCreationSession {

    public enum Step {
        PLAYER_TARGET, KILL_COUNT, QUANTITY, REWARD, DURATION
    }

    public Bounty.Type type;
    public Step step;
    public UUID targetPlayerUUID;
    public String targetPlayerName;
    public String mobType;
    public String mobDisplay;
    public int quantity;
    public double reward;
    public int duration;

    public BountyCreationSession(Bounty.Type type) {
        this.type = type;
        this.step = Step.PLAYER_TARGET;
    }
}
