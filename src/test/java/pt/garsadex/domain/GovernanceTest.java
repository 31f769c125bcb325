/*
 * Exercises Governance polls against a Treasury: proposing, voting, settling through advance, and
 * the refusals that propose and vote raise. funded seeds a treasury with emeralds, and open
 * proposes a poll with fixed timing. Each test sets the quorum, the active-benefit limit and the
 * voters, then checks tallies, outcomes, refunds and balances. All times are millisecond counts
 * passed in by the test, so nothing depends on the clock.
 */
package pt.garsadex.domain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GovernanceTest {
    static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);
    /**
     * Costs 30 emeralds, which are taken when the poll opens (100 becomes 70 below), and keeps
     * WORKS active for 60,000 ms after the poll passes.
     */
    static final Governance.Offer WORKS = new Governance.Offer(Governance.Benefit.WORKS, Treasury.Currency.EMERALDS, 30, 60_000, 25);

    static Treasury funded(long emeralds) {
        Treasury treasury = new Treasury();
        // Seeding writes one history entry, the only entry aShortBalanceMovesNoFundsAndOpensNoPoll
        // expects to find afterwards.
        treasury.addFunds(Treasury.Currency.EMERALDS, emeralds, Treasury.Kind.VOTE_RETURNED, null, "seed", 0);
        return treasury;
    }

    /** A 10 s poll opened at 1 s, with no cooldown after it. */
    static UUID open(Governance g, Treasury treasury, Governance.Offer offer, int quorum, int maxActive, UUID... eligible) {
        // The last three arguments are the duration, the cooldown and the current time, so the
        // poll closes at 11,000.
        return g.propose(treasury, A, "alice", "Bridge", offer, Set.of(eligible), quorum, maxActive, 10_000, 0, 1_000);
    }

    @Test
    void quorumRoundsUpAndASecondVoteReplacesTheFirst() {
        Governance g = new Governance();
        UUID id = open(g, new Treasury(), null, 50, 2, A, B, C);
        // Half of three voters is 1.5, which rounds up to 2.
        assertEquals(2, g.current().minimumVotes());
        g.vote(id, A, true, 2_000);
        // A's second vote overwrites the first instead of being added to it.
        g.vote(id, A, false, 3_000);
        assertEquals(0, g.current().yes());
        assertEquals(1, g.current().no());
        assertEquals("realm.treasury.error.ineligible", assertThrows(IllegalStateException.class,
                () -> g.vote(id, new UUID(0, 9), true, 3_000)).getMessage());
    }

    @Test
    void aTieIsRejectedAndTheCostReturned() {
        Treasury treasury = funded(100);
        Governance g = new Governance();
        UUID id = open(g, treasury, WORKS, 50, 2, A, B);
        assertEquals(70, treasury.balance(Treasury.Currency.EMERALDS));
        g.vote(id, A, true, 2_000);
        g.vote(id, B, false, 2_000);
        // 11,000 is the deadline, so advance settles the poll and reports a change; a 1–1 tie is
        // not a majority, so the 30 emeralds are returned.
        assertTrue(g.advance(treasury, 11_000));
        assertEquals(Governance.Outcome.REJECTED, g.history().getFirst().outcome());
        assertEquals(100, treasury.balance(Treasury.Currency.EMERALDS));
        assertEquals(Treasury.Kind.VOTE_RETURNED, treasury.snapshot().history().getFirst().kind());
        assertTrue(g.active().isEmpty());
    }

    @Test
    void aYesMajorityWithoutQuorumIsRefunded() {
        Treasury treasury = funded(100);
        Governance g = new Governance();
        // Quorum 100 with two voters needs both votes, so a single yes falls short.
        UUID id = open(g, treasury, WORKS, 100, 2, A, B);
        g.vote(id, A, true, 2_000);
        g.advance(treasury, 11_000);
        assertEquals(Governance.Outcome.NO_QUORUM, g.history().getFirst().outcome());
        assertEquals(100, treasury.balance(Treasury.Currency.EMERALDS));
        assertNull(g.refund());
    }

    @Test
    void cooldownThenBusyThenTheActiveLimit() {
        Treasury treasury = funded(100);
        Governance g = new Governance();
        UUID id = open(g, treasury, WORKS, 50, 1, A);
        // At 5,000 the open poll's deadline is still ahead and the refusal is cooldown; from
        // 11,000 it is busy until advance settles the poll.
        assertEquals("realm.treasury.error.cooldown", assertThrows(IllegalStateException.class,
                () -> g.propose(treasury, A, "alice", "Again", null, Set.of(A), 50, 1, 10_000, 0, 5_000)).getMessage());
        // Past the deadline but not yet settled, the open poll still blocks.
        assertEquals("realm.treasury.error.busy", assertThrows(IllegalStateException.class,
                () -> g.propose(treasury, A, "alice", "Again", null, Set.of(A), 50, 1, 10_000, 0, 11_000)).getMessage());
        g.vote(id, A, true, 2_000);
        // One yes from the only voter meets quorum, so the poll passes and WORKS stays active
        // until 71,000.
        g.advance(treasury, 11_000);
        assertTrue(g.active(Governance.Benefit.WORKS, 12_000));
        var feast = new Governance.Offer(Governance.Benefit.FEAST, Treasury.Currency.EMERALDS, 10, 60_000, 20);
        // WORKS already fills the limit of 1 active benefit.
        assertEquals("realm.treasury.error.active_limit", assertThrows(IllegalStateException.class,
                () -> g.propose(treasury, A, "alice", "Feast", feast, Set.of(A), 50, 1, 10_000, 0, 12_000)).getMessage());
        // Once the benefit has expired the limit no longer holds.
        g.propose(treasury, A, "alice", "Feast", feast, Set.of(A), 50, 1, 10_000, 0, 71_000);
    }

    @Test
    void advanceReportsAChangeEveryThirtySecondsWhileAPollIsOpen() {
        Governance g = new Governance();
        // The poll lasts 30 minutes, so only the periodic report can make advance return true
        // here.
        g.propose(new Treasury(), A, "alice", "Bridge", null, Set.of(A), 50, 2, 1_800_000, 0, 1_000);
        // Reports come 30,000 ms after the poll opened at 1,000, so 30,999 is one short.
        assertFalse(g.advance(new Treasury(), 30_999));
        assertTrue(g.advance(new Treasury(), 31_000));
        assertEquals(31_000, g.lastObservedAt());
    }

    @Test
    void aShortBalanceMovesNoFundsAndOpensNoPoll() {
        Treasury treasury = funded(10);
        assertEquals("Insufficient treasury funds", assertThrows(IllegalStateException.class,
                () -> treasury.removeFunds(Treasury.Currency.EMERALDS, 11, Treasury.Kind.VOTE_RESERVED, A, "x", 5)).getMessage());
        Governance g = new Governance();
        // WORKS needs 30 emeralds and only 10 are held, so propose throws; the checks below show
        // that treasury and governance are left unchanged.
        assertThrows(IllegalStateException.class, () -> open(g, treasury, WORKS, 50, 2, A));
        assertEquals(10, treasury.balance(Treasury.Currency.EMERALDS));
        assertEquals(1, treasury.snapshot().history().size());
        assertNull(g.current());
        assertEquals(0, g.nextProposalAt());
    }
}
