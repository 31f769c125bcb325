// Stand-in for NeoForge's PacketDistributor: hands payloads to the stand-in host's connections.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.Host;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Host.running().send(payload, player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Host.running().sendToServer(payload);
    }
}
