// Stand-in for NeoForge's RegisterPayloadHandlersEvent, posted on the mod bus.
package net.neoforged.neoforge.network.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public final Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads = new LinkedHashMap<>();

    public PayloadRegistrar registrar(String version) {
        // Version ignored; NeoForge matches it with the other side's.
        return new PayloadRegistrar(payloads);
    }
}
