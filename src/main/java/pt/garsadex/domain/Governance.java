/*
 * Runs one treasury-backed vote at a time: a proposal may reserve funds for a timed benefit,
 * eligible members vote until a deadline, and settlement either activates the benefit or queues a
 * refund of the reserved cost. Shared state is the open proposal, the running benefits, a
 * newest-first history of at most 64 results, one pending refund, the earliest next proposal time
 * and lastObservedAt, which never moves backward and gates every time-taking call. Snapshot
 * captures and validates this state, and the Snapshot constructor restores it. The expected order
 * is propose, vote, then advance or cancel, then advance again until the refund is paid before
 * another proposal can open.
 */
package pt.garsadex.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class Governance {
    public enum Benefit { HARVEST, WORKS, FEAST, KNOWLEDGE }
    public enum Outcome { APPROVED, REJECTED, NO_QUORUM, ADMIN_CANCELLED }

    public record Offer(
            Benefit benefit,
            Treasury.Currency currency,
            long cost,
            long durationMillis,
            int strength) {
        public Offer {
            Objects.requireNonNull(benefit);
            Objects.requireNonNull(currency);
            // Cost lies in 1..1,000,000,000, duration in 1,000..604,800,000 ms (one second to
            // seven days) and strength in 1..100.
            if (cost < 1 || cost > 1_000_000_000L
                    || durationMillis < 1_000L || durationMillis > 604_800_000L
                    || strength < 1 || strength > 100)
                throw new IllegalArgumentException("Invalid benefit offer");
        }
    }

    public record Proposal(
            UUID id,
            UUID author,
            String authorName,
            String question,
            String description,
            Offer offer,
            long openedAt,
            long deadline,
            long cooldownUntil,
            int minimumVotes,
            Set<UUID> eligible,
            Map<UUID, Boolean> ballots) {
        /**
         * Written out so the stripped text and the immutable copies of eligible and ballots are
         * what gets checked and stored. The voting window is at most 1,800,000 ms, the electorate
         * 1..2048, and each ballot key must be an eligible member. Offer may be null, giving a
         * vote that moves no funds.
         */
        public Proposal(
                UUID id,
                UUID author,
                String authorName,
                String question,
                String description,
                Offer offer,
                long openedAt,
                long deadline,
                long cooldownUntil,
                int minimumVotes,
                Set<UUID> eligible,
                Map<UUID, Boolean> ballots) {
            Objects.requireNonNull(id);
            Objects.requireNonNull(author);
            authorName = text(authorName, 64); question = text(question, 120);
            description = Governance.description(description);
            eligible = Set.copyOf(eligible); ballots = Map.copyOf(ballots);
            if (openedAt < 0 || deadline <= openedAt || deadline - openedAt > 1_800_000L
                    || cooldownUntil < deadline || eligible.isEmpty() || eligible.size() > 2048
                    || minimumVotes < 1 || minimumVotes > eligible.size()
                    || !eligible.containsAll(ballots.keySet()))
                throw new IllegalArgumentException("Invalid ballot");
            this.id = id; this.author = author; this.authorName = authorName;
            this.question = question; this.description = description; this.offer = offer;
            this.openedAt = openedAt;
            this.deadline = deadline; this.cooldownUntil = cooldownUntil;
            this.minimumVotes = minimumVotes;
            this.eligible = eligible; this.ballots = ballots;
        }

        /**
         * Passes an empty description, which description() accepts unchanged.
         */
        public Proposal(
                UUID id,
                UUID author,
                String authorName,
                String question,
                Offer offer,
                long openedAt,
                long deadline,
                long cooldownUntil,
                int minimumVotes,
                Set<UUID> eligible,
                Map<UUID, Boolean> ballots) {
            this(id, author, authorName, question, "", offer, openedAt,
                    deadline, cooldownUntil, minimumVotes, eligible, ballots);
        }

        /**
         * Ballots are keyed by voter, so each member counts once, and no() is the remainder of
         * ballots after the yes votes.
         */
        public int yes() { return (int) ballots.values().stream().filter(Boolean::booleanValue).count(); }
        public int no() { return ballots.size() - yes(); }
    }

    public record Active(UUID proposalId, Benefit benefit, long startsAt, long expiresAt, int strength) {
        public Active {
            Objects.requireNonNull(proposalId); Objects.requireNonNull(benefit);
            // Caps a benefit window at seven days, the same as the longest Offer duration.
            if (startsAt < 0 || expiresAt <= startsAt || expiresAt - startsAt > 604_800_000L
                    || strength < 1 || strength > 100)
                throw new IllegalArgumentException("Invalid active benefit");
        }
    }

    public record Result(
            UUID id,
            UUID author,
            String authorName,
            String question,
            String description,
            Offer offer,
            Outcome outcome,
            int yes,
            int no,
            int electorate,
            int minimumVotes,
            long finishedAt,
            UUID cancelledBy) {
        public Result {
            Objects.requireNonNull(id); Objects.requireNonNull(author); Objects.requireNonNull(outcome);
            authorName = text(authorName, 64); question = text(question, 120);
            description = Governance.description(description);
            // APPROVED demands a strict majority and a turnout of at least minimumVotes, matching
            // the rule in advance(). cancelledBy must be set exactly when the outcome is
            // ADMIN_CANCELLED.
            if (yes < 0 || no < 0 || electorate < 1 || electorate > 2048 || yes + no > electorate
                    || minimumVotes < 1 || minimumVotes > electorate || finishedAt < 0
                    || outcome == Outcome.APPROVED && (yes <= no || yes + no < minimumVotes)
                    || (outcome == Outcome.ADMIN_CANCELLED) != (cancelledBy != null))
                throw new IllegalArgumentException("Invalid ballot result");
        }
    }

    public record Refund(UUID proposalId, Treasury.Currency currency, long amount) {
        public Refund {
            Objects.requireNonNull(proposalId); Objects.requireNonNull(currency);
            if (amount < 1 || amount > 1_000_000_000L) throw new IllegalArgumentException("Invalid refund");
        }
    }

    public record Snapshot(
            Proposal current,
            List<Active> active,
            List<Result> history,
            Refund refund,
            long nextProposalAt,
            long lastObservedAt) {
        public Snapshot {
            active = List.copyOf(active); history = List.copyOf(history);
            // A proposal and a refund never coexist: finish() clears current before queuing a
            // refund, and propose() refuses while a refund is pending.
            if (active.size() > 4 || history.size() > 64 || nextProposalAt < 0 || lastObservedAt < 0
                    || current != null && refund != null)
                throw new IllegalArgumentException("Invalid governance snapshot");
            // Benefits and result ids must be distinct. An open proposal must have opened by
            // lastObservedAt, have nextProposalAt equal to its cooldownUntil, and be absent from
            // history. A refund must match a non-approved result with the same currency and cost.
            if (active.stream().map(Active::benefit).distinct().count() != active.size()
                    || history.stream().map(Result::id).distinct().count() != history.size()
                    || current != null && (current.openedAt() > lastObservedAt
                    || nextProposalAt != current.cooldownUntil()
                    || history.stream().anyMatch(h -> h.id().equals(current.id())))
                    || refund != null && history.stream().noneMatch(h -> h.id().equals(refund.proposalId())
                    && h.outcome() != Outcome.APPROVED && h.offer() != null
                    && h.offer().currency() == refund.currency() && h.offer().cost() == refund.amount()))
                throw new IllegalArgumentException("Inconsistent governance snapshot");
        }
    }

    private Proposal current;
    private final List<Active> active = new ArrayList<>();
    private final List<Result> history = new ArrayList<>();
    private Refund refund;
    /**
     * lastObservedAt is the latest time accepted by a mutating call. Earlier times are rejected or
     * clamped to it.
     */
    private long nextProposalAt, lastObservedAt;

    public Governance() {}
    public Governance(Snapshot s) {
        // The snapshot was validated when it was built, and its lists are copied into this
        // object's mutable lists.
        current = s.current(); active.addAll(s.active()); history.addAll(s.history());
        refund = s.refund(); nextProposalAt = s.nextProposalAt(); lastObservedAt = s.lastObservedAt();
    }
    public Snapshot snapshot() {
        // The Snapshot constructor copies both lists, so a snapshot does not change when this
        // object does.
        return new Snapshot(current, active, history, refund, nextProposalAt, lastObservedAt);
    }
    public Governance copy() { return new Governance(snapshot()); }
    public Proposal current() { return current; }
    public List<Active> active() { return List.copyOf(active); }
    public List<Result> history() { return List.copyOf(history); }
    public Refund refund() { return refund; }
    public long nextProposalAt() { return nextProposalAt; }
    public long lastObservedAt() { return lastObservedAt; }

    public UUID propose(Treasury treasury, UUID author, String authorName, String question, Offer offer,
                        Set<UUID> eligible, int quorumPercent, int maxActive, long votingMillis,
                        long cooldownMillis, long now) {
        return propose(treasury, author, authorName, question, "", offer, eligible,
                quorumPercent, maxActive, votingMillis, cooldownMillis, now);
    }

    public UUID propose(Treasury treasury, UUID author, String authorName, String question,
                        String description, Offer offer, Set<UUID> eligible, int quorumPercent,
                        int maxActive, long votingMillis, long cooldownMillis, long now) {
        // Refuses times before the last observed one, and opens nothing until the previous vote's
        // cooldown ends.
        if (now < lastObservedAt || now < nextProposalAt) throw fail("cooldown");
        // A pending refund blocks new proposals just as an open vote does.
        if (current != null || refund != null) throw fail("busy");
        if (quorumPercent < 1 || quorumPercent > 100 || maxActive < 1 || maxActive > 4
                || votingMillis < 1_000 || votingMillis > 1_800_000
                || cooldownMillis < 0 || cooldownMillis > 86_400_000)
            throw fail("invalid");
        // Checked only for funded proposals. Unexpired benefits count toward maxActive, and the
        // offered benefit must not already be running; with maxActive 2 and two unexpired
        // benefits, the call fails.
        if (offer != null && (active.stream().filter(a -> a.expiresAt() > now).count() >= maxActive
                || active.stream().anyMatch(a -> a.benefit() == offer.benefit() && a.expiresAt() > now)))
            throw fail("active_limit");
        // addExact throws ArithmeticException on overflow, before any state changes.
        long deadline = Math.addExact(now, votingMillis);
        long next = Math.addExact(deadline, cooldownMillis);
        // Rejects offers whose benefit expiry would overflow
        if (offer != null) Math.addExact(deadline, offer.durationMillis());
        // minimumVotes is the quorum share rounded up, for example 7 eligible at 30% gives (210 +
        // 99) / 100 = 3. The long arithmetic keeps the product from overflowing int.
        Proposal p = new Proposal(UUID.randomUUID(), author, authorName, question, description, offer,
                now, deadline, next,
                Math.max(1, (int) (((long) eligible.size() * quorumPercent + 99L) / 100L)),
                eligible, Map.of());
        // Funds are withdrawn only after the Proposal has passed validation, so bad text or
        // eligibility fails before any money moves. The reference joins the proposal id and
        // benefit.
        if (offer != null) treasury.removeFunds(offer.currency(), offer.cost(),
                Treasury.Kind.VOTE_RESERVED, author, p.id() + ":" + offer.benefit(), now);
        // State is committed only after the withdrawal, so a failing removeFunds leaves this
        // object unchanged.
        current = p; nextProposalAt = next; lastObservedAt = now; return p.id();
    }

    public void vote(UUID proposal, UUID voter, boolean yes, long now) {
        // Ballots are accepted only in the window from openedAt up to, but not including, the
        // deadline.
        if (current == null || !current.id().equals(proposal) || now >= current.deadline()
                || now < current.openedAt() || now < lastObservedAt) throw fail("closed");
        if (!current.eligible().contains(voter)) throw fail("ineligible");
        // A repeat vote replaces the voter's earlier ballot. The record is immutable, so a new
        // Proposal is built around the copied map.
        Map<UUID, Boolean> votes = new HashMap<>(current.ballots()); votes.put(voter, yes);
        current = new Proposal(current.id(), current.author(), current.authorName(), current.question(),
                current.description(), current.offer(), current.openedAt(), current.deadline(),
                current.cooldownUntil(), current.minimumVotes(), current.eligible(), votes);
        lastObservedAt = now;
    }

    public boolean advance(Treasury treasury, long now) {
        if (now < 0) throw fail("invalid");
        // Clamping keeps settlement time from going back before lastObservedAt.
        long effective = Math.max(now, lastObservedAt);
        boolean changed = active.removeIf(a -> a.expiresAt() <= effective);
        if (current != null && effective >= current.deadline()) {
            // Fewer ballots than minimumVotes gives NO_QUORUM, and otherwise yes must beat no.
            // With minimum 3, two yes and one no is APPROVED, while two to two is REJECTED.
            Proposal p = current; Outcome outcome = p.ballots().size() < p.minimumVotes() ? Outcome.NO_QUORUM
                    : p.yes() > p.no() ? Outcome.APPROVED : Outcome.REJECTED;
            finish(treasury, p, outcome, null, effective); changed = true;
        }
        // A refund queued by finish() in this same call can be paid at once. If adding it would
        // overflow the balance, it stays pending and propose() keeps reporting busy.
        if (refund != null && treasury.balance(refund.currency()) <= Long.MAX_VALUE - refund.amount()) {
            treasury.addFunds(refund.currency(), refund.amount(), Treasury.Kind.VOTE_RETURNED, null,
                    refund.proposalId().toString(), effective);
            refund = null; changed = true;
        }
        // While anything is pending, a change is reported at least every 30,000 ms, so
        // lastObservedAt keeps moving forward.
        if ((current != null || !active.isEmpty() || refund != null)
                && effective - lastObservedAt >= 30_000) changed = true;
        if (changed) lastObservedAt = effective;
        return changed;
    }

    public void cancel(Treasury treasury, UUID admin, long now) {
        Objects.requireNonNull(admin);
        if (current == null || now < lastObservedAt || now >= current.deadline()) throw fail("closed");
        // Settling via finish() and then calling advance() pays the refund and drops expired
        // benefits in the same call.
        finish(treasury, current, Outcome.ADMIN_CANCELLED, admin, now); advance(treasury, now);
    }

    private void finish(Treasury treasury, Proposal p, Outcome outcome, UUID admin, long now) {
        if (outcome == Outcome.APPROVED && p.offer() != null) {
            // The benefit starts at the deadline, not at settlement. If settlement comes after the
            // benefit would already have expired, no Active is added and no refund is queued.
            long expires = Math.addExact(p.deadline(), p.offer().durationMillis());
            if (expires > now) active.add(new Active(p.id(), p.offer().benefit(), p.deadline(),
                    expires, p.offer().strength()));
        } else if (p.offer() != null) refund = new Refund(p.id(), p.offer().currency(), p.offer().cost());
        // The newest result goes first, and trimming the last entry drops the oldest once there
        // are more than 64.
        history.addFirst(new Result(p.id(), p.author(), p.authorName(), p.question(), p.description(), p.offer(),
                outcome, p.yes(), p.no(), p.eligible().size(), p.minimumVotes(), now, admin));
        if (history.size() > 64) history.removeLast();
        // Any outcome other than APPROVED is logged as VOTE_REJECTED, and the reference text
        // carries the exact outcome.
        treasury.recordGovernance(outcome == Outcome.APPROVED ? Treasury.Kind.VOTE_APPROVED
                : Treasury.Kind.VOTE_REJECTED, p.author(), p.id() + ":" + outcome, now);
        current = null; lastObservedAt = now;
    }

    public boolean active(Benefit benefit, long now) {
        // The start is checked against now, but expiry is checked against the later of now and
        // lastObservedAt.
        return active.stream().anyMatch(a -> a.benefit() == benefit && a.startsAt() <= now
                && a.expiresAt() > Math.max(now, lastObservedAt));
    }

    public int strength(Benefit benefit, long now) {
        // Benefits are distinct, so at most one entry matches. The result is its strength, or 0
        // when none is running.
        return active.stream().filter(a -> a.benefit() == benefit && a.startsAt() <= now
                && a.expiresAt() > Math.max(now, lastObservedAt))
                .mapToInt(Active::strength).max().orElse(0);
    }

    private static String description(String value) {
        if (value == null) return "";
        // Line endings are normalized to newlines, which are kept, while other control characters
        // and code point 167 are rejected. Null becomes an empty description.
        value = value.replace("\r\n", "\n").replace('\r', '\n').strip();
        if (value.length() > 1000
                || value.codePoints().anyMatch(c -> c == 167
                || Character.isISOControl(c) && c != '\n')) throw fail("invalid");
        return value;
    }

    private static String text(String value, int limit) {
        // Single-line text is stripped, then rejected if blank, too long or containing any control
        // character or code point 167.
        if (value == null || (value = value.strip()).isBlank() || value.length() > limit
                || value.codePoints().anyMatch(c -> Character.isISOControl(c) || c == 167))
            throw fail("invalid");
        return value;
    }

    private static IllegalStateException fail(String key) {
        // Prefixes a short error key, so callers receive a message key instead of prose.
        return new IllegalStateException("realm.treasury.error." + key);
    }
}
