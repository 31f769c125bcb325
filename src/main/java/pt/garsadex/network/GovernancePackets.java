/*
 * Defines the governance payloads. Request is the client's operation name plus JSON body, and
 * State is the server's JSON view sent back. The codecs read fields in the order they were
 * written, with identical caps on both sides.
 */
package pt.garsadex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class GovernancePackets {
    public record Request(String operation, String json) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdomtreasury", "governance_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
                (b, p) -> {
                    // Operation names are limited to 16 characters, tighter than crown actions;
                    // the 8192 body cap matches the length check in GovernanceService.request.
                    b.writeUtf(p.operation, 16);
                    b.writeUtf(p.json, 8192);
                },
                b -> new Request(b.readUtf(16), b.readUtf(8192)));

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    public record State(String json) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kingdomtreasury", "governance_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (b, p) -> b.writeUtf(p.json, 524288),
                b -> new State(b.readUtf(524288)));

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    private GovernancePackets() {
    }
}
