// Stand-in for NeoForge's RegisterGuiLayersEvent, posted on the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.put(id, layer);
    }
}
