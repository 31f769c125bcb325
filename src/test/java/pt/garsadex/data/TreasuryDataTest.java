/*
 * Checks that TreasuryData survives a save and load through a compressed NBT file, and how load
 * handles stored data by its format version. sample builds one filled TreasuryData: a treasury
 * snapshot, one income receipt, and an open poll with one vote. save writes it into a CompoundTag,
 * and throughFile writes that tag to disk and reads it back before calling TreasuryData.load. The
 * other tests edit saved tags directly, by changing the version, removing a key or repeating a
 * list entry, and check what load then does.
 */
package pt.garsadex.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.garsadex.domain.Governance;
import pt.garsadex.domain.IncomeLedger;
import pt.garsadex.domain.Policy;
import pt.garsadex.domain.Treasury;

class TreasuryDataTest {
    /**
     * Fixed ids give the same saved tag on every run and act as the player keys in the sample's
     * maps, receipt and voter set.
     */
    static final UUID A = new UUID(0, 1), B = new UUID(0, 2);
    @TempDir
    Path dir;

    /** A treasury with every part filled, a receipt, and an open funded poll with the given description. */
    static TreasuryData sample(String description) {
        var emeralds = Map.of(Treasury.Currency.EMERALDS, 7L);
        var pending = new Treasury.PendingBatch(B, 40, Treasury.Currency.CHRONICLES, 250, 10, Map.of(A, "alice"));
        TreasuryData data = new TreasuryData();
        data.treasury = new Treasury(new Treasury.Snapshot(
                new Policy(3, Policy.TaxMode.FIXED, 100, 5, 20, 24, 30, Treasury.Currency.EMERALDS, 1, 10, 50, 0),
                Map.of(Treasury.Currency.EMERALDS, 500L, Treasury.Currency.CHRONICLES, 1234L), Map.of(A, emeralds),
                Map.of(B, emeralds), Map.of(A, new Treasury.Activity("alice", 90)), List.of(), pending, 11, 22, B));
        data.income = new IncomeLedger(Map.of(B, new IncomeLedger.Receipt(B, Treasury.Currency.CHRONICLES, 0, A, "policy:salary")));
        // Opens a poll at 1,000 ms that lasts 60,000 ms, with quorum 50 and a limit of 2 active
        // benefits; its WORKS offer costs 30 of the 500 emeralds above.
        UUID id = data.governance.propose(data.treasury, A, "alice", "Bridge", description,
                new Governance.Offer(Governance.Benefit.WORKS, Treasury.Currency.EMERALDS, 30, 60_000, 25),
                Set.of(A, B), 50, 2, 60_000, 0, 1_000);
        data.governance.vote(id, B, true, 2_000);
        return data;
    }

    /**
     * Writing the tag to a compressed file and reading it back checks that it survives binary NBT
     * encoding, not only an in-memory copy.
     */
    TreasuryData throughFile(CompoundTag tag) throws IOException {
        Path file = dir.resolve("crown_ledger.dat");
        NbtIo.writeCompressed(tag, file);
        return TreasuryData.load(NbtIo.readCompressed(file), null);
    }

    @Test
    void aSavedTreasuryLoadsBackTheSame() throws IOException {
        TreasuryData data = sample("Across the river");
        TreasuryData back = throughFile(data.save(new CompoundTag(), null));
        assertEquals(data.treasury.snapshot(), back.treasury.snapshot());
        assertEquals(data.income.receipts(), back.income.receipts());
        assertEquals(data.governance.snapshot(), back.governance.snapshot());
        // A current-format load needs no rewrite, so it is not dirty, unlike the older formats in
        // the next test.
        assertFalse(back.isDirty());
    }

    @Test
    void everyOlderFormatLoadsAndIsMarkedForRewriting() {
        // save writes format 8, the newest one load accepts (9 is refused below), so 1 to 7 covers
        // every older format; an empty TreasuryData avoids the funded-poll and described-poll
        // checks that older formats fail.
        for (int version = 1; version < 8; version++) {
            CompoundTag tag = new TreasuryData().save(new CompoundTag(), null);
            tag.putInt("version", version);
            // Tags below format 3 carry no incomeReceipts key, so the key is removed to match.
            if (version < 3) tag.remove("incomeReceipts");
            assertTrue(TreasuryData.load(tag, null).isDirty(), "format " + version);
        }
    }

    @Test
    void refusesWhatItCannotTrust() {
        // An empty description keeps the first three tags clear of the format 8 rule, so each one
        // fails only on the point it tests.
        CompoundTag future = sample("").save(new CompoundTag(), null);
        future.putInt("version", 9);
        assertRefused("Unsupported Realm Treasury storage version", future);
        CompoundTag twice = sample("").save(new CompoundTag(), null);
        ListTag balances = (ListTag) twice.get("balances");
        balances.add(balances.getFirst());
        assertRefused("Duplicate treasury balance", twice);
        CompoundTag funded = sample("").save(new CompoundTag(), null);
        funded.putInt("version", 6);
        assertRefused("Funded votes require treasury format 7", funded);
        CompoundTag described = sample("Across the river").save(new CompoundTag(), null);
        // Funded offers are allowed at format 7, so only the description is refused here.
        described.putInt("version", 7);
        assertRefused("Described polls require treasury format 8", described);
    }

    static void assertRefused(String reason, CompoundTag tag) {
        // Only an IllegalStateException passes; when it wraps a cause, the cause's message is the
        // one compared.
        Throwable error = assertThrows(IllegalStateException.class, () -> TreasuryData.load(tag, null));
        // Governance refusals arrive wrapped as "Cannot recover governance data".
        assertEquals(reason, error.getCause() == null ? error.getMessage() : error.getCause().getMessage());
    }
}
