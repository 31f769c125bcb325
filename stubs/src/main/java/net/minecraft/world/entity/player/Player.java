// Stand-in for Minecraft's Player, on either side. Offline-mode UUIDs come from the name, as in the game.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.util.RandomSource;

public abstract class Player {
    private final String name;
    private final UUID id;
    private final RandomSource random = RandomSource.create();
    /** Stand-in game modes, set by the host or a test. */
    public boolean creative, spectator;

    protected Player(String name) {
        this.name = name;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUUID() {
        return id;
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The mod's mixin scales the amount here; the stand-in applies no mixins and keeps no food data. */
    public void causeFoodExhaustion(float amount) {
    }
}
