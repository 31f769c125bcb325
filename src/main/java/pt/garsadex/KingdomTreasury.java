/*
 * Wires the mod into the game when it loads. It registers the network payloads on the mod bus and
 * the server config spec. It then adds four game-bus listeners that pass the server tick, player
 * login, player logout and server shutdown to GovernanceService.
 */
package pt.garsadex;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import pt.garsadex.network.CrownNetwork;
import pt.garsadex.service.GovernanceService;

@Mod("kingdomtreasury")
public final class KingdomTreasury {
    public KingdomTreasury(IEventBus modBus, ModContainer container) {
        modBus.addListener(RegisterPayloadHandlersEvent.class, CrownNetwork::register);
        container.registerConfig(ModConfig.Type.SERVER, GovernanceConfig.SPEC);
        // Runs after every server tick, so polls close and state reaches players with no request
        // from them; pollsSettleOnTheServerTick depends on this.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> GovernanceService.tick(event.getServer()));
        // Only server players log in on the server, so the cast holds.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> GovernanceService.login((ServerPlayer) event.getEntity()));
        // Only the UUID is passed on logout; logoutDropsAPlayersThrottle shows that this clears
        // the player's request throttle.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> GovernanceService.logout(event.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> GovernanceService.stop(event.getServer()));
    }
}
