package com.valbelor.sandbox;

/**
 * Cooldown - A class representing a cooldown timer for actions or abilities.
 * This class manages the state of an action that has a cooldown period before
 * it can be used again.
 */
public final class Cooldown {

    public float cooldown = 0;
    public float lastUse = 0;

    /**
     * Constructs a Cooldown with the specified cooldown duration.
     * @param cooldown The duration of the cooldown period.
     */
    public Cooldown(float cooldown) {
        // Starting from construction time means a new cooldown is not ready until its full
        // duration has passed.
        lastUse = SandboxGame.totalTime;
        this.cooldown = cooldown;
    }

    /**
     * Attempts to use the ability if the cooldown period has passed.
     * If successful, resets the cooldown timer.
     * @return true if the ability was used successfully, false if still on cooldown
     */
    public final boolean tryUse() {
        // The comparison is strict. With cooldown 2 and lastUse 5, use succeeds only once
        // totalTime exceeds 7. A second call at the same totalTime always fails.
        if (lastUse + cooldown < SandboxGame.totalTime) {
            lastUse = SandboxGame.totalTime;
            return true;
        }
        return false;
    }

    /**
     * Checks if the ability is ready to be used without actually using it.
     * @return true if the cooldown period has completely passed, false otherwise
     */
    public final boolean isReady() {
        if (lastUse + cooldown < SandboxGame.totalTime) {
            return true;
        }
        return false;
    }
}
