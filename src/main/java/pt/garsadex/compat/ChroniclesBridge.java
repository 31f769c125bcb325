package pt.garsadex.compat;

import net.minecraft.server.level.ServerPlayer;

/** The optional Chronicles companion mod is not present, so players go by their own names. */
public final class ChroniclesBridge {
    private ChroniclesBridge() {
    }

    public static String publicName(ServerPlayer player) {
        return player.getScoreboardName();
    }
}
