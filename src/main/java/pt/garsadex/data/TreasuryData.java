/*
 * Stores the realm treasury, income ledger and governance state as a single saved-data entry on
 * the overworld, converting between the domain snapshots and NBT. load checks the tag type of each
 * field it reads, rejects duplicate records, and rejects content that needs a newer format than
 * the stored version, then rebuilds Treasury, IncomeLedger and Governance. save always writes
 * format 8. commitGovernance serialises a staged treasury and governance to a temporary file on
 * the IO worker, atomically moves it over the save file, and adopts the staged objects only after
 * that move has happened; it must be called on the server thread.
 */
package pt.garsadex.data;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.IOUtilities;

import pt.garsadex.domain.Governance;
import pt.garsadex.domain.IncomeLedger;
import pt.garsadex.domain.Policy;
import pt.garsadex.domain.Treasury;

public final class TreasuryData extends SavedData {
    /**
     * Used both as the saved-data id and as the file name data/crown_ledger.dat, which get and
     * commitGovernance each resolve on their own, so the two paths change together with this
     * value.
     */
    public static final String STORAGE_KEY = "crown_ledger";
    /**
     * These fields are public and mutable; commitGovernance swaps treasury and governance, while
     * income is carried into the staged copy unchanged.
     */
    public Treasury treasury = new Treasury();
    public IncomeLedger income = new IncomeLedger();
    public Governance governance = new Governance();

    public static TreasuryData get(MinecraftServer server) {
        // computeIfAbsent falls back to the first supplier only when no loaded instance was
        // produced, so reaching it while the file still exists means the stored data was not read;
        // throwing stops an empty TreasuryData from later being saved over that file.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(
                        () -> {
                            Path file = server.getWorldPath(LevelResource.ROOT).resolve("data/" + STORAGE_KEY + ".dat");
                            // Files.notExists is false both when the file exists and when its
                            // existence can't be determined, so either case refuses to start
                            // empty.
                            if (!Files.notExists(file)) throw new IllegalStateException("Cannot read " + STORAGE_KEY
                                    + ".dat; preserve the file and recover a world backup.");
                            return new TreasuryData();
                        },
                        TreasuryData::load),
                STORAGE_KEY);
    }

    public static TreasuryData load(CompoundTag tag, HolderLookup.Provider lookup) {
        type(tag, "version", Tag.TAG_INT);
        int version = tag.getInt("version");
        // Formats 1 through 8 are accepted; for example 0 or 9 stop loading before any other field
        // is checked.
        if (version < 1 || version > 8) throw new IllegalStateException("Unsupported Realm Treasury storage version");
        type(tag, "policy", Tag.TAG_COMPOUND);
        type(tag, "periodStartedAt", Tag.TAG_LONG);
        type(tag, "nextCycleAt", Tag.TAG_LONG);
        // standaloneManager is optional, but if the key is present it must hold a valid UUID.
        if (tag.contains("standaloneManager")) uuid(tag, "standaloneManager");
        var policy = readPolicy(tag.getCompound("policy"), version);
        Map<Treasury.Currency, Long> balances = new EnumMap<>(Treasury.Currency.class);
        for (Tag raw : list(tag, "balances")) {
            // The cast can't fail because list only returns lists that are empty or hold
            // compounds.
            CompoundTag entry = (CompoundTag) raw;
            type(entry, "currency", Tag.TAG_STRING);
            type(entry, "amount", Tag.TAG_LONG);
            // putIfAbsent returns the earlier amount when a currency repeats, so two entries
            // naming the same currency fail here. An unknown currency name makes valueOf throw
            // IllegalArgumentException, which is not wrapped.
            if (balances.putIfAbsent(Treasury.Currency.valueOf(entry.getString("currency")), entry.getLong("amount")) != null) {
                throw new IllegalStateException("Duplicate treasury balance");
            }
        }
        // LinkedHashMap keeps records in file order; a second record for the same player UUID is
        // rejected instead of overwriting the first.
        Map<UUID, Treasury.Activity> activity = new LinkedHashMap<>();
        for (Tag raw : list(tag, "activity")) {
            CompoundTag entry = (CompoundTag) raw;
            uuid(entry, "player");
            type(entry, "name", Tag.TAG_STRING);
            type(entry, "minutes", Tag.TAG_INT);
            if (activity.putIfAbsent(entry.getUUID("player"),
                    new Treasury.Activity(entry.getString("name"), entry.getInt("minutes"))) != null) {
                throw new IllegalStateException("Duplicate activity record");
            }
        }
        List<Treasury.History> history = new ArrayList<>();
        for (Tag raw : list(tag, "history")) {
            CompoundTag entry = (CompoundTag) raw;
            type(entry, "time", Tag.TAG_LONG);
            type(entry, "amount", Tag.TAG_LONG);
            for (String key : List.of("kind", "details", "currency")) type(entry, key, Tag.TAG_STRING);
            // actor is optional, and entries without it become history records with a null actor,
            // matching save, which omits the key for null.
            if (entry.contains("actor")) uuid(entry, "actor");
            history.add(new Treasury.History(entry.getLong("time"),
                    Treasury.Kind.valueOf(entry.getString("kind")),
                    entry.hasUUID("actor") ? entry.getUUID("actor") : null,
                    entry.getString("details"),
                    Treasury.Currency.valueOf(entry.getString("currency")),
                    entry.getLong("amount")));
        }
        // A missing pending key leaves pending null; save removes the key again in that case, so
        // absence round-trips.
        Treasury.PendingBatch pending = null;
        if (tag.contains("pending")) {
            type(tag, "pending", Tag.TAG_COMPOUND);
            CompoundTag entry = tag.getCompound("pending");
            uuid(entry, "id");
            type(entry, "closedAt", Tag.TAG_LONG);
            type(entry, "currency", Tag.TAG_STRING);
            type(entry, "salary", Tag.TAG_LONG);
            type(entry, "fixedTax", Tag.TAG_LONG);
            Map<UUID, String> eligible = new LinkedHashMap<>();
            for (Tag raw : list(entry, "eligible")) {
                CompoundTag citizen = (CompoundTag) raw;
                uuid(citizen, "player");
                type(citizen, "name", Tag.TAG_STRING);
                if (eligible.putIfAbsent(citizen.getUUID("player"), citizen.getString("name")) != null) {
                    throw new IllegalStateException("Duplicate frozen payroll recipient");
                }
            }
            pending = new Treasury.PendingBatch(entry.getUUID("id"), entry.getLong("closedAt"),
                    Treasury.Currency.valueOf(entry.getString("currency")), entry.getLong("salary"),
                    entry.getLong("fixedTax"), eligible);
        }
        // claims and taxDue are required lists and are read through readAmounts, which groups them
        // per player.
        var snapshot = new Treasury.Snapshot(policy, balances,
                readAmounts(tag, "claims"), readAmounts(tag, "taxDue"),
                activity, history, pending, tag.getLong("periodStartedAt"), tag.getLong("nextCycleAt"),
                tag.hasUUID("standaloneManager") ? tag.getUUID("standaloneManager") : null);
        TreasuryData result = new TreasuryData();
        result.treasury = new Treasury(snapshot);
        // Income receipts exist only from format 3 on; an older file that still has the key is
        // rejected at the else branch instead of being ignored.
        if (version >= 3) {
            Map<UUID, IncomeLedger.Receipt> receipts = new LinkedHashMap<>();
            for (Tag raw : list(tag, "incomeReceipts")) {
                CompoundTag entry = (CompoundTag) raw;
                // The key set must match exactly, so an extra field or a missing one fails before
                // any type check runs.
                if (!entry.getAllKeys().equals(Set.of("id", "currency", "amount", "payer", "memo"))) {
                    throw new IllegalStateException("Unknown income receipt field");
                }
                uuid(entry, "id");
                uuid(entry, "payer");
                type(entry, "currency", Tag.TAG_STRING);
                type(entry, "amount", Tag.TAG_LONG);
                type(entry, "memo", Tag.TAG_STRING);
                // A memo that IncomeLedger accepts as an economic policy is only valid in format 6
                // or later, and a zero amount only in format 5 or later. Older files carrying
                // either are treated as inconsistent.
                if (version < 6 && IncomeLedger.validEconomicPolicy(entry.getString("memo"))) {
                    throw new IllegalStateException("Economic audit receipts require format 6");
                }
                if (version < 5 && entry.getLong("amount") == 0) {
                    throw new IllegalStateException("Fiscal audit receipts require treasury format 5");
                }
                var receipt = new IncomeLedger.Receipt(entry.getUUID("id"),
                        Treasury.Currency.valueOf(entry.getString("currency")), entry.getLong("amount"),
                        entry.getUUID("payer"), entry.getString("memo"));
                // The size check runs after insertion, so the 65,537th distinct receipt is the one
                // that fails.
                if (receipts.putIfAbsent(receipt.id(), receipt) != null || receipts.size() > 65_536) {
                    throw new IllegalStateException("Duplicate or excessive income receipts");
                }
            }
            result.income = new IncomeLedger(receipts);
        } else if (tag.contains("incomeReceipts")) {
            throw new IllegalStateException("Income receipts cannot be loaded as an older treasury format");
        }
        // Governance is required from format 7; older files may carry it, but the checks below
        // then accept only content those formats could hold.
        if (version >= 7 || tag.contains("governance")) {
            type(tag, "governance", Tag.TAG_BYTE_ARRAY);
            byte[] bytes = tag.getByteArray("governance");
            // Two bytes is the smallest JSON object, {}. Larger payloads up to 2,000,000 bytes are
            // accepted.
            if (bytes.length < 2 || bytes.length > 2_000_000) {
                throw new IllegalStateException("Invalid governance data size");
            }
            try {
                // A decoder from newDecoder reports malformed input instead of replacing it, so
                // invalid UTF-8 raises CharacterCodingException rather than producing altered
                // text.
                String json = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
                // Gson returns null for empty or literal null JSON, and requireNonNull turns that
                // into an exception that the catch below wraps.
                var snap = new Gson().fromJson(json, Governance.Snapshot.class);
                result.governance = new Governance(Objects.requireNonNull(snap));
                if (version < 8) {
                    // A non-empty description on the current poll or on any past poll requires
                    // format 8.
                    boolean described = (result.governance.current() != null
                            && !result.governance.current().description().isEmpty())
                            || result.governance.history().stream().anyMatch(record -> !record.description().isEmpty());
                    if (described) throw new IllegalStateException("Described polls require treasury format 8");
                }
                if (version < 7) {
                    // Before format 7, only a governance snapshot equal to that of a fresh
                    // Governance is accepted.
                    boolean fundedVotes = !result.governance.snapshot().equals(new Governance().snapshot());
                    if (fundedVotes) throw new IllegalStateException("Funded votes require treasury format 7");
                }
            } catch (CharacterCodingException | RuntimeException e) {
                throw new IllegalStateException("Cannot recover governance data", e);
            }
        }
        // Older formats are marked dirty so the next save rewrites the file as format 8.
        if (version < 8) result.setDirty();
        return result;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        var saved = treasury.snapshot();
        // Always writing 8 means every field below must also be readable by load under the version
        // 8 rules.
        tag.putInt("version", 8);
        // Governance is stored as UTF-8 JSON bytes, the form load decodes and size-checks.
        tag.putByteArray("governance",
                new Gson().toJson(governance.snapshot())
                        .getBytes(StandardCharsets.UTF_8));
        var receipts = new ListTag();
        income.receipts().values().forEach(receipt -> {
            var entry = new CompoundTag();
            entry.putUUID("id", receipt.id());
            entry.putString("currency", receipt.currency().name());
            entry.putLong("amount", receipt.amount());
            entry.putUUID("payer", receipt.payer());
            entry.putString("memo", receipt.memo());
            receipts.add(entry);
        });
        tag.put("incomeReceipts", receipts);
        tag.put("policy", writePolicy(saved.policy()));
        tag.putLong("periodStartedAt", saved.periodStartedAt());
        tag.putLong("nextCycleAt", saved.nextCycleAt());
        // The incoming tag may already hold keys, so optional entries are removed explicitly when
        // absent; otherwise a stale manager or pending batch would survive a save.
        if (saved.standaloneManager() == null) tag.remove("standaloneManager");
        else tag.putUUID("standaloneManager", saved.standaloneManager());
        ListTag balances = new ListTag();
        saved.balances().forEach((currency, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("currency", currency.name());
            entry.putLong("amount", amount);
            balances.add(entry);
        });
        tag.put("balances", balances);
        tag.put("claims", writeAmounts(saved.claims()));
        tag.put("taxDue", writeAmounts(saved.taxDue()));
        ListTag activity = new ListTag();
        saved.activity().forEach((id, record) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", id);
            entry.putString("name", record.name());
            entry.putInt("minutes", record.minutes());
            activity.add(entry);
        });
        tag.put("activity", activity);
        ListTag history = new ListTag();
        saved.history().forEach(record -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("time", record.time());
            entry.putString("kind", record.kind().name());
            // actor is written only when present, which is why load treats it as optional.
            if (record.actor() != null) entry.putUUID("actor", record.actor());
            entry.putString("details", record.details());
            entry.putString("currency", record.currency().name());
            entry.putLong("amount", record.amount());
            history.add(entry);
        });
        tag.put("history", history);
        if (saved.pending() == null) tag.remove("pending");
        else {
            var pending = saved.pending();
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", pending.id());
            entry.putLong("closedAt", pending.closedAt());
            entry.putString("currency", pending.currency().name());
            entry.putLong("salary", pending.salary());
            entry.putLong("fixedTax", pending.fixedTax());
            ListTag eligible = new ListTag();
            pending.eligible().forEach((id, name) -> {
                CompoundTag citizen = new CompoundTag();
                citizen.putUUID("player", id);
                citizen.putString("name", name);
                eligible.add(citizen);
            });
            entry.put("eligible", eligible);
            tag.put("pending", entry);
        }
        return tag;
    }

    private static Policy readPolicy(CompoundTag tag, int version) {
        // Files older than format 4 may carry casinoTaxBasisPoints only as an int equal to 0,
        // because those formats can't represent a casino tax.
        if (version < 4 && tag.contains("casinoTaxBasisPoints")) {
            type(tag, "casinoTaxBasisPoints", Tag.TAG_INT);
            if (tag.getInt("casinoTaxBasisPoints") != 0) {
                throw new IllegalStateException("Casino taxation cannot be loaded as an older policy format");
            }
        }
        for (String key : List.of("minimumReputation", "taxBasisPoints", "periodHours",
                "activeMinutes", "reputationPerPublicContract", "dailyReputationLimit")) {
            type(tag, key, Tag.TAG_INT);
        }
        for (String key : List.of("fixedTax", "salary")) type(tag, key, Tag.TAG_LONG);
        for (String key : List.of("taxMode", "currency")) type(tag, key, Tag.TAG_STRING);
        // marketTaxBasisPoints is required from format 2 and casinoTaxBasisPoints from format 4;
        // the Policy constructor below uses 0 for versions that lack them.
        if (version >= 2) type(tag, "marketTaxBasisPoints", Tag.TAG_INT);
        if (version >= 4) type(tag, "casinoTaxBasisPoints", Tag.TAG_INT);
        return new Policy(tag.getInt("minimumReputation"),
                Policy.TaxMode.valueOf(tag.getString("taxMode")),
                tag.getInt("taxBasisPoints"),
                tag.getLong("fixedTax"), tag.getLong("salary"), tag.getInt("periodHours"),
                tag.getInt("activeMinutes"), Treasury.Currency.valueOf(tag.getString("currency")),
                tag.getInt("reputationPerPublicContract"), tag.getInt("dailyReputationLimit"),
                version >= 2 ? tag.getInt("marketTaxBasisPoints") : 0,
                version >= 4 ? tag.getInt("casinoTaxBasisPoints") : 0);
    }

    /**
     * Every policy field is written, including the market and casino rates, as format 8 requires.
     */
    private static CompoundTag writePolicy(Policy policy) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("minimumReputation", policy.minimumReputation());
        tag.putString("taxMode", policy.taxMode().name());
        tag.putInt("taxBasisPoints", policy.taxBasisPoints());
        tag.putLong("fixedTax", policy.fixedTax());
        tag.putLong("salary", policy.salary());
        tag.putInt("periodHours", policy.periodHours());
        tag.putInt("activeMinutes", policy.activeMinutes());
        tag.putString("currency", policy.currency().name());
        tag.putInt("reputationPerPublicContract", policy.reputationPerPublicContract());
        tag.putInt("dailyReputationLimit", policy.dailyReputationLimit());
        tag.putInt("marketTaxBasisPoints", policy.marketTaxBasisPoints());
        tag.putInt("casinoTaxBasisPoints", policy.casinoTaxBasisPoints());
        return tag;
    }

    /**
     * Rebuilds a per-player, per-currency map from a flat list. For example, entries (P, first
     * currency, 5) and (P, second currency, 3) become P mapped to both amounts, while a second
     * entry for P with the first currency throws.
     */
    private static Map<UUID, Map<Treasury.Currency, Long>> readAmounts(CompoundTag tag, String key) {
        Map<UUID, Map<Treasury.Currency, Long>> result = new LinkedHashMap<>();
        for (Tag raw : list(tag, key)) {
            CompoundTag entry = (CompoundTag) raw;
            uuid(entry, "player");
            type(entry, "currency", Tag.TAG_STRING);
            type(entry, "amount", Tag.TAG_LONG);
            Map<Treasury.Currency, Long> amounts = result.computeIfAbsent(entry.getUUID("player"),
                    id -> new EnumMap<>(Treasury.Currency.class));
            if (amounts.putIfAbsent(Treasury.Currency.valueOf(entry.getString("currency")), entry.getLong("amount")) != null) {
                throw new IllegalStateException("Duplicate treasury amount in " + key);
            }
        }
        return result;
    }

    /**
     * Flattens the nested map into one entry per player and currency; a player whose inner map is
     * empty writes nothing and so is absent after reload.
     */
    private static ListTag writeAmounts(Map<UUID, Map<Treasury.Currency, Long>> amounts) {
        ListTag result = new ListTag();
        amounts.forEach((id, currencies) -> currencies.forEach((currency, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", id);
            entry.putString("currency", currency.name());
            entry.putLong("amount", amount);
            result.add(entry);
        }));
        return result;
    }

    private static ListTag list(CompoundTag tag, String key) {
        // A missing key or a non-list value fails. An empty list passes whatever element type it
        // reports, while a non-empty list must hold compounds so the callers' casts succeed.
        if (!(tag.get(key) instanceof ListTag list) || !list.isEmpty() && list.getElementType() != Tag.TAG_COMPOUND) {
            throw new IllegalStateException("Invalid treasury list: " + key);
        }
        return list;
    }

    /**
     * contains with an explicit type id matches only that tag type, so an int stored where a long
     * is expected is rejected.
     */
    private static void type(CompoundTag tag, String key, int type) {
        if (!tag.contains(key, type)) throw new IllegalStateException("Invalid or missing treasury field: " + key);
    }

    private static void uuid(CompoundTag tag, String key) {
        if (!tag.hasUUID(key)) throw new IllegalStateException("Invalid treasury UUID: " + key);
    }

    /** Writes the staged state to disk synchronously and adopts it once the file has been replaced. */
    public void commitGovernance(MinecraftServer server, Treasury next, Governance nextGovernance) {
        // The fields are replaced without locking, so the commit is restricted to the server
        // thread that also reads them.
        if (server == null || !server.isSameThread()) {
            throw new IllegalStateException("Treasury mutation requires server thread");
        }
        // The staged instance lets the new state be serialised without touching the live fields
        // until the file has been replaced.
        TreasuryData staged = new TreasuryData();
        staged.treasury = next;
        staged.income = income;
        staged.governance = nextGovernance;
        CompoundTag root = new CompoundTag();
        // The data compound plus DataVersion mirrors the saved-data file layout, so get can later
        // read this file through load.
        root.put("data", staged.save(new CompoundTag(), server.registryAccess()));
        NbtUtils.addCurrentDataVersion(root);
        var file = server.getWorldPath(LevelResource.ROOT).resolve("data/" + STORAGE_KEY + ".dat");
        var moved = new AtomicBoolean();
        var failure = new AtomicReference<Throwable>();
        // withIOWorker queues the write, and waitUntilIOWorkerComplete then blocks the server
        // thread, which makes the commit synchronous.
        IOUtilities.withIOWorker(() -> {
            Path temporary = null;
            try {
                Files.createDirectories(file.getParent());
                // The temporary file sits in the target directory so the following move stays on
                // one file system and can be atomic.
                temporary = Files.createTempFile(file.getParent(), "realm-vote-", ".tmp");
                NbtIo.writeCompressed(root, temporary);
                // Reopening and forcing the temporary file pushes its compressed content to
                // storage before the rename, so the rename never points at unflushed data.
                try (var channel = FileChannel.open(temporary,
                        StandardOpenOption.WRITE)) {
                    channel.force(true);
                }
                // If the file system can't move atomically, the move throws and the failure is
                // recorded, leaving the old file in place.
                Files.move(temporary, file, StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
                // moved is set before the directory sync, so a failure after this point still
                // counts as replaced: the new state is adopted, and the exception is thrown
                // anyway.
                moved.set(true);
                // Forcing the directory makes the rename itself durable; this step runs only when
                // the OS name lacks "win".
                if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT)
                        .contains("win")) {
                    try (var directory = FileChannel.open(file.getParent(),
                            StandardOpenOption.READ)) {
                        directory.force(true);
                    }
                }
            } catch (Throwable error) {
                failure.set(error);
            } finally {
                // After a successful move the temporary path is gone and the delete does nothing;
                // on failure it removes the leftover file.
                if (temporary != null) {
                    try { Files.deleteIfExists(temporary); } catch (IOException ignored) {}
                }
            }
        });
        IOUtilities.waitUntilIOWorkerComplete();
        // The file already matches the new state, so clearing the dirty flag avoids an immediate
        // rewrite by the normal save.
        if (moved.get()) {
            treasury = next;
            governance = nextGovernance;
            setDirty(false);
        }
        // For example, if the move succeeds but the directory force throws, the fields are already
        // updated and the caller still receives this exception with the original cause.
        if (failure.get() != null || !moved.get()) {
            throw new IllegalStateException("realm.treasury.error.persistence", failure.get());
        }
    }

}
