/*
 * Registers the four payload types under version "5" and routes each one to its handler.
 * Governance requests and crown actions go from client to server services, and governance state
 * and crown snapshots go from server to client screens. Every handler defers its work to the main
 * thread through enqueueWork. The two server-bound handlers act only when the sender is a
 * ServerPlayer.
 */
package pt.garsadex.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import pt.garsadex.client.ClientHooks;
import pt.garsadex.client.GovernanceClient;
import pt.garsadex.service.CrownService;
import pt.garsadex.service.GovernanceService;

public final class CrownNetwork {
    private CrownNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides register these payloads under this version string.
        var r = event.registrar("5");
        r.playToServer(GovernancePackets.Request.TYPE, GovernancePackets.Request.CODEC,
                (packet, c) -> c.enqueueWork(() -> {
                    if (c.player() instanceof ServerPlayer player) GovernanceService.request(player, packet.operation(), packet.json());
                }));
        r.playToClient(GovernancePackets.State.TYPE, GovernancePackets.State.CODEC,
                (packet, c) -> c.enqueueWork(() -> GovernanceClient.receive(packet.json())));
        r.playToServer(CrownPackets.Action.TYPE, CrownPackets.Action.CODEC,
                (packet, c) -> c.enqueueWork(() -> {
                    if (c.player() instanceof ServerPlayer player) CrownService.action(player, packet.operation(), packet.json());
                }));
        r.playToClient(CrownPackets.Snapshot.TYPE, CrownPackets.Snapshot.CODEC,
                (packet, c) -> c.enqueueWork(() -> ClientHooks.open(packet.json())));
    }

    /**
     * Wraps the JSON in a Snapshot payload for one player, which the client handler above passes
     * to ClientHooks.open.
     */
    public static void send(ServerPlayer player, String json) {
        PacketDistributor.sendToPlayer(player, new CrownPackets.Snapshot(json));
    }
}
