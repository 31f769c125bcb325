/*
 * Serializes a JSON object to text and sends it, with an action name, to the server as a crown
 * Action payload.
 */
package pt.garsadex.network;

import com.google.gson.JsonObject;

import net.neoforged.neoforge.network.PacketDistributor;

/** Client request boundary. */
public final class Net {
    private Net() {
    }

    public static void send(String action, JsonObject payload) {
        PacketDistributor.sendToServer(new CrownPackets.Action(action, payload.toString()));
    }
}
