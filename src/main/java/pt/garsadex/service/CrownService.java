package pt.garsadex.service;

import java.util.EnumMap;
import java.util.LinkedHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

import pt.garsadex.data.TreasuryData;
import pt.garsadex.domain.Treasury;
import pt.garsadex.network.CrownNetwork;

/** The crown ledger: who holds a session, who manages the treasury, and the ledger view. */
public final class CrownService {
    private CrownService() {
    }

    /** A session is a real player logged in on this server and not spectating. */
    public static void requireSession(ServerPlayer player) {
        if (player.getServer() == null || player.isSpectator() || player instanceof FakePlayer
                || !player.getServer().getPlayerList().getPlayers().contains(player))
            throw new IllegalStateException("realm.treasury.error.session");
    }

    public static boolean mayManage(ServerPlayer player) {
        return player.getUUID().equals(TreasuryData.get(player.getServer()).treasury.snapshot().standaloneManager());
    }

    /** Answers every operation with the ledger view; query is the only one there is. */
    public static void action(ServerPlayer player, String operation, String json) {
        if (player.getServer() == null || !player.getServer().isSameThread()) return;
        var treasury = TreasuryData.get(player.getServer()).treasury;
        var balances = new EnumMap<Treasury.Currency, Long>(Treasury.Currency.class);
        for (Treasury.Currency currency : Treasury.Currency.values()) balances.put(currency, treasury.balance(currency));
        var history = treasury.snapshot().history();
        var view = new LinkedHashMap<String, Object>();
        view.put("message", operation.equals("query") ? "" : "realm.treasury.error.invalid");
        view.put("currency", treasury.policy().currency());
        view.put("balances", balances);
        // The history is newest first.
        view.put("history", history.subList(0, Math.min(50, history.size())));
        CrownNetwork.send(player, GovernanceService.JSON.toJson(view));
    }
}
