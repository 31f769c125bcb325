/*
 * Handles governance requests on the server thread. It rate-limits each player, parses the JSON
 * body, applies the operation to copies of governance and treasury state, commits both together,
 * then broadcasts a fresh view to every online player. Failures become translation keys sent only
 * to the requester. A tick hook advances voting once a second. The now clock keeps time from
 * running backwards between calls, and gameplay benefit lookups also read through here.
 */
package pt.garsadex.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import pt.garsadex.GovernanceConfig;
import pt.garsadex.compat.ChroniclesBridge;
import pt.garsadex.data.TreasuryData;
import pt.garsadex.domain.Governance;
import pt.garsadex.network.GovernancePackets;

/** Game-thread server-authoritative governance authentication and rate limiter. */
public final class GovernanceService {
    /**
     * HTML escaping is off, so characters such as "<" in player text reach the client unchanged.
     */
    static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private record Clock(long millis, long nanos) { }
    /**
     * Holds each server's last returned millis and the nanoTime reading taken with it; weak keys
     * let a discarded server be collected.
     */
    private static final Map<MinecraftServer, Clock> CLOCKS = new WeakHashMap<>();
    /**
     * Last request nanoTime per player, kept separately for mutating operations and for queries;
     * plain maps, relying on game-thread callers.
     */
    private static final Map<UUID, Long> RATE = new HashMap<>();
    private static final Map<UUID, Long> QUERIES = new HashMap<>();

    private GovernanceService() { }


    /**
     * Returns wall-clock millis that do not go backwards. The first call for a server starts from
     * the later of wall time and the stored last observed time. Later calls return at least the
     * previous value plus the elapsed nanoTime. Example: previous 1000 ms, 300 ms elapsed and the
     * wall clock moved back to 900 gives 1300.
     */
    public static long now(MinecraftServer server) {
        long nano = System.nanoTime(), wall = Math.max(0L, System.currentTimeMillis());
        Clock previous = CLOCKS.get(server);
        long value = previous == null ? Math.max(wall, TreasuryData.get(server).governance.lastObservedAt())
                : Math.max(wall, previous.millis() + Math.max(0L, (nano - previous.nanos()) / 1_000_000L));
        // The anchor is replaced only on the first call or once wall time has caught up. While the
        // wall clock lags, values keep being derived from the old anchor plus monotonic time.
        if (previous == null || wall >= value) CLOCKS.put(server, new Clock(value, nano));
        return value;
    }

    public static void request(ServerPlayer player, String operation, String payload) {
        // Calls off the server thread are ignored, since the static maps and the saved data are
        // touched without locking.
        if (player == null || player.getServer() == null || !player.getServer().isSameThread()) return;
        try {
            if (player.isSpectator() || player instanceof FakePlayer) throw error("ineligible");
            long nano = System.nanoTime();
            if (operation.equals("query")) {
                // Queries within 500 ms of the previous one are dropped with no reply. The
                // timestamp is stored before the check, so steady spam keeps being dropped.
                Long last = QUERIES.put(player.getUUID(), nano);
                if (last != null && nano - last < 500_000_000L) return;
            } else {
                Long last = RATE.put(player.getUUID(), nano);
                // Other operations within 150 ms of the last one get a rate error, and this
                // attempt still resets the timer.
                if (last != null && nano - last < 150_000_000L) throw error("rate");
            }
            // A body that is not a JSON object makes getAsJsonObject throw, which the catch below
            // reports as invalid.
            if (payload == null || payload.length() > 8192) throw error("invalid");
            var input = JsonParser.parseString(payload).getAsJsonObject();
            var server = player.getServer();
            var data = TreasuryData.get(server);
            long time = now(server);
            // All work happens on copies, so an operation that throws leaves stored state
            // untouched; only commitGovernance publishes them.
            var next = data.governance.copy();
            var treasury = data.treasury.copy();
            // Advancing first settles expired polls and benefits before the operation inspects
            // state.
            next.advance(treasury, time);
            switch (operation) {
                // A query returns before the commit, discarding the advanced copies, and replies
                // with open set to true.
                case "query" -> { send(player, true, ""); return; }
                case "vote" -> next.vote(UUID.fromString(input.get("id").getAsString()), player.getUUID(), strictBoolean(input, "yes"), time);
                case "propose" -> {
                    requireProposer(player);
                    if (!GovernanceConfig.ENABLED.get()) throw error("disabled");
                    Governance.Offer offer = null;
                    String question, description = "";
                    if (input.has("benefit")) {
                        // An unknown benefit name makes valueOf throw, which is reported as
                        // invalid. The client must echo the server's current quote exactly, so a
                        // config change since the client's view yields a quote error.
                        offer = GovernanceConfig.offer(Governance.Benefit.valueOf(
                                input.get("benefit").getAsString()), treasury.policy().currency());
                        if (!input.has("cost") || input.get("cost").getAsLong() != offer.cost()
                                || input.get("duration").getAsLong() != offer.durationMillis()
                                || input.get("strength").getAsInt() != offer.strength()
                                || !input.get("currency").getAsString().equals(offer.currency().name())) {
                            throw error("quote");
                        }
                        question = "realm.treasury.benefit." + offer.benefit().name().toLowerCase(Locale.ROOT);
                    } else {
                        question = strictText(input, "title");
                        description = strictText(input, "description");
                        if (description.isBlank()) throw error("description_required");
                    }
                    // The electorate is fixed at proposal time as the online non-spectator,
                    // non-fake players, with no duplicates.
                    Set<UUID> eligible = new LinkedHashSet<>();
                    for (ServerPlayer citizen : server.getPlayerList().getPlayers()) {
                        if (!citizen.isSpectator() && !(citizen instanceof FakePlayer)) eligible.add(citizen.getUUID());
                    }
                    // Config durations are in seconds and are converted to millis here.
                    next.propose(treasury, player.getUUID(), ChroniclesBridge.publicName(player), question,
                            description, offer, eligible, GovernanceConfig.QUORUM.get(),
                            GovernanceConfig.MAX_ACTIVE.get(),
                            GovernanceConfig.VOTING_SECONDS.get() * 1_000L,
                            GovernanceConfig.COOLDOWN_SECONDS.get() * 1_000L, time);
                }
                case "cancel" -> {
                    CrownService.requireSession(player);
                    if (!player.hasPermissions(2)) throw error("authority");
                    // The id must match the current poll, so a stale cancel cannot close a newer
                    // poll.
                    if (next.current() == null || !next.current().id().toString().equals(input.get("id").getAsString())) throw error("closed");
                    next.cancel(treasury, player.getUUID(), time);
                }
                default -> throw error("invalid");
            }
            data.commitGovernance(server, treasury, next);
            broadcast(server);
        } catch (RuntimeException error) {
            // Only keys in the mod's namespaces reach the client; any other message becomes the
            // generic invalid key, except the funds message, which is mapped to its own key.
            String key = error.getMessage();
            if ("Insufficient treasury funds".equals(key)) key = "realm.treasury.error.funds";
            if (key == null || (!key.startsWith("realm.treasury.") && !key.startsWith("gui.kingdomtreasury."))) {
                key = "realm.treasury.error.invalid";
            }
            send(player, false, key);
        }
    }

    /**
     * Rejects missing, non-primitive or non-string values instead of coercing numbers to text.
     */
    private static String strictText(JsonObject input, String key) {
        JsonElement value = input.get(key);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) throw error("invalid");
        return value.getAsString();
    }

    private static boolean strictBoolean(JsonObject input, String key) {
        JsonElement v = input.get(key);
        if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) throw error("invalid");
        return v.getAsBoolean();
    }

    /**
     * Requires a crown session and then either manage rights or permission level 2, otherwise it
     * throws the authority error.
     */
    public static void requireProposer(ServerPlayer player) {
        CrownService.requireSession(player);
        if (!CrownService.mayManage(player) && !player.hasPermissions(2)) throw error("authority");
    }

    /**
     * Runs every 20 ticks. It commits only when advance reports a change, and it broadcasts on a
     * change or every 200 ticks. On failure nothing is committed, and the same step is tried again
     * a second later.
     */
    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 20 != 0) return;
        var data = TreasuryData.get(server);
        long time = now(server);
        var next = data.governance.copy();
        var treasury = data.treasury.copy();
        try {
            boolean changed = next.advance(treasury, time);
            if (changed) data.commitGovernance(server, treasury, next);
            if (changed || server.getTickCount() % 200 == 0) broadcast(server);
        } catch (RuntimeException error) {
            LogUtils.getLogger().error("Realm Treasury vote state retained; retrying", error);
        }
    }

    public static void broadcast(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) send(player, false, "");
    }

    public static void login(ServerPlayer player) {
        if (player != null) send(player, false, "");
    }

    /**
     * Drops both rate entries so a returning player starts without a limit.
     */
    public static void logout(UUID player) {
        RATE.remove(player);
        QUERIES.remove(player);
    }

    /**
     * Clears every rate entry, not only those for this server.
     */
    public static void stop(MinecraftServer server) {
        CLOCKS.remove(server);
        RATE.clear();
        QUERIES.clear();
    }

    /**
     * Returns 0 off the server thread and for creative, spectator or fake players, so only other
     * players receive these benefits.
     */
    public static int strength(ServerPlayer player, Governance.Benefit kind) {
        if (player == null || player.getServer() == null || !player.getServer().isSameThread()
                || player.isCreative() || player.isSpectator() || player instanceof FakePlayer) return 0;
        var server = player.getServer();
        return TreasuryData.get(server).governance.strength(kind, now(server));
    }

    /**
     * Builds an ordered map and serializes it to JSON. canPropose comes from running
     * requireProposer and catching its failure.
     */
    public static String snapshot(ServerPlayer player, boolean open, String message) {
        var data = TreasuryData.get(player.getServer());
        var g = data.governance;
        long time = now(player.getServer());
        var view = new LinkedHashMap<String, Object>();
        view.put("open", open);
        view.put("message", message);
        view.put("now", time);
        boolean proposer;
        try {
            requireProposer(player);
            proposer = true;
        }
        catch (RuntimeException unavailable) { proposer = false; }
        view.put("canPropose", proposer);
        // Admin needs both permission level 2 and proposer standing.
        view.put("admin", player.hasPermissions(2) && proposer);
        view.put("nextProposalAt", g.nextProposalAt());
        view.put("refundPending", g.refund() != null);
        view.put("maximumActive", GovernanceConfig.MAX_ACTIVE.get());
        view.put("durationSeconds", GovernanceConfig.VOTING_SECONDS.get());
        view.put("quorumPercent", GovernanceConfig.QUORUM.get());
        view.put("currency", data.treasury.policy().currency().name());
        view.put("balance", data.treasury.balance(data.treasury.policy().currency()));
        Governance.Proposal p = g.current();
        if (p != null) {
            var poll = new LinkedHashMap<String, Object>();
            poll.put("id", p.id());
            poll.put("author", p.authorName());
            poll.put("question", p.question());
            poll.put("description", p.description());
            poll.put("offer", p.offer());
            poll.put("deadline", p.deadline());
            poll.put("electorate", p.eligible().size());
            poll.put("minimumVotes", p.minimumVotes());
            poll.put("participation", p.ballots().size());
            poll.put("ownVote", p.ballots().get(player.getUUID()));
            // Voting is open to electorate members who are not spectators, before the deadline.
            poll.put("canVote", p.eligible().contains(player.getUUID()) && !player.isSpectator() && time < p.deadline());
            view.put("poll", poll);
        }
        // Benefits already past expiry are hidden even if advance has not yet removed them.
        view.put("active", g.active().stream().filter(a -> a.expiresAt() > time).toList());
        view.put("history", g.history());
        ArrayList<Governance.Offer> offers = new ArrayList<>();
        for (Governance.Benefit kind : Governance.Benefit.values()) {
            // Benefits whose offer cannot be built from config are left out of the list.
            try { offers.add(GovernanceConfig.offer(kind, data.treasury.policy().currency())); }
            catch (RuntimeException ignored) { }
        }
        view.put("offers", offers);
        return JSON.toJson(view);
    }

    public static void send(ServerPlayer player, boolean open, String message) {
        // Send failures are swallowed, so one player's error cannot abort a broadcast or the error
        // reply in request.
        try { PacketDistributor.sendToPlayer(player, new GovernancePackets.State(snapshot(player, open, message))); }
        catch (RuntimeException | LinkageError ignored) { }
    }

    /**
     * The prefix puts every service error key into the namespace that the catch in request passes
     * through.
     */
    private static IllegalStateException error(String key) {
        return new IllegalStateException("realm.treasury.error." + key);
    }
}
