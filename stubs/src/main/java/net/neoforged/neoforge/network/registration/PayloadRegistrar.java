// Stand-in for NeoForge's PayloadRegistrar: records each payload's codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final Map<ResourceLocation, Registration<?>> payloads;

    public PayloadRegistrar(Map<ResourceLocation, Registration<?>> payloads) {
        this.payloads = payloads;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A repeated payload id silently replaces the earlier entry here, unlike NeoForge, which
        // refuses to register the same payload id twice.
        payloads.put(type.id(), new Registration<>(codec, handler, true));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        payloads.put(type.id(), new Registration<>(codec, handler, false));
        return this;
    }

    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer) {
    }
}
