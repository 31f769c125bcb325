/*
 * Holds the realm's balance per currency and a newest-first history, built from an immutable
 * Snapshot and turned back into one. The constructor copies balances and history into mutable
 * working state and keeps the rest of the snapshot as given, and snapshot() passes that rest
 * through unchanged. Tests change a copy() and commit its result instead of editing the stored
 * treasury.
 */
package pt.garsadex.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The realm's balances and their history. Governance moves funds only through addFunds, removeFunds
 * and recordGovernance; the other parts of the snapshot are carried through unchanged.
 */
public final class Treasury {
    public enum Currency { EMERALDS, CHRONICLES }
    /**
     * Each kind becomes a kind.* label on the client ledger.
     */
    public enum Kind { VOTE_RESERVED, VOTE_RETURNED, VOTE_APPROVED, VOTE_REJECTED }

    public record Activity(String name, int minutes) { }
    /**
     * amount is 0 for entries written by recordGovernance.
     */
    public record History(long time, Kind kind, UUID actor, String details, Currency currency, long amount) { }
    public record PendingBatch(UUID id, long closedAt, Currency currency, long salary, long fixedTax,
                               Map<UUID, String> eligible) { }
    public record Snapshot(
            Policy policy,
            Map<Currency, Long> balances,
            Map<UUID, Map<Currency, Long>> claims,
            Map<UUID, Map<Currency, Long>> taxDue,
            Map<UUID, Activity> activity,
            List<History> history,
            PendingBatch pending,
            long periodStartedAt,
            long nextCycleAt,
            UUID standaloneManager) {
        /**
         * Balances are copied into a read-only EnumMap and history into an immutable list, so
         * later changes to a Treasury's working state do not show through a snapshot taken
         * earlier; the other maps are kept as given.
         */
        public Snapshot {
            balances = Collections.unmodifiableMap(copy(balances));
            history = List.copyOf(history);
        }

        /**
         * Copying through an EnumMap puts currencies in declaration order, whatever map is passed
         * in.
         */
        private static Map<Currency, Long> copy(Map<Currency, Long> balances) {
            Map<Currency, Long> result = new EnumMap<>(Currency.class);
            result.putAll(balances);
            return result;
        }
    }

    /**
     * The snapshot this treasury was built from; it supplies every field except balances and
     * history.
     */
    private final Snapshot kept;
    private final Map<Currency, Long> balances;
    /** Newest first. */
    private final List<History> history;

    /**
     * An empty realm with the default policy and no balances, history, pending batch or manager.
     */
    public Treasury() {
        this(new Snapshot(Policy.DEFAULT, Map.of(), Map.of(), Map.of(), Map.of(), List.of(), null, 0, 0, null));
    }
    public Treasury(Snapshot s) {
        // Working copies, so changes here never reach the snapshot passed in.
        kept = s; balances = Snapshot.copy(s.balances()); history = new ArrayList<>(s.history());
    }
    public Snapshot snapshot() {
        return new Snapshot(kept.policy(), balances, kept.claims(), kept.taxDue(), kept.activity(), history,
                kept.pending(), kept.periodStartedAt(), kept.nextCycleAt(), kept.standaloneManager());
    }
    /**
     * Goes through snapshot(), so the copy gets its own balances and history.
     */
    public Treasury copy() { return new Treasury(snapshot()); }
    public Policy policy() { return kept.policy(); }
    /**
     * A currency that was never funded reads as 0.
     */
    public long balance(Currency currency) { return balances.getOrDefault(currency, 0L); }

    public void addFunds(Currency currency, long amount, Kind kind, UUID actor, String details, long time) {
        // Math.addExact throws ArithmeticException on long overflow before the balance or the
        // history changes.
        balances.put(currency, Math.addExact(balance(currency), amount));
        history.addFirst(new History(time, kind, actor, details, currency, amount));
    }

    public void removeFunds(Currency currency, long amount, Kind kind, UUID actor, String details, long time) {
        // GovernanceService maps this exact message to the funds error key.
        if (balance(currency) < amount) throw new IllegalStateException("Insufficient treasury funds");
        balances.put(currency, balance(currency) - amount);
        history.addFirst(new History(time, kind, actor, details, currency, amount));
    }

    /** Records a poll's outcome; no funds move, so the amount is zero. */
    public void recordGovernance(Kind kind, UUID actor, String details, long time) {
        // Written in the policy's currency.
        history.addFirst(new History(time, kind, actor, details, policy().currency(), 0));
    }
}
