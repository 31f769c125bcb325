package pt.garsadex.domain;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Income receipts by id, in the order they were taken. */
public final class IncomeLedger {
    public record Receipt(UUID id, Treasury.Currency currency, long amount, UUID payer, String memo) { }

    private final Map<UUID, Receipt> receipts;

    public IncomeLedger() { this(Map.of()); }
    public IncomeLedger(Map<UUID, Receipt> receipts) {
        this.receipts = Collections.unmodifiableMap(new LinkedHashMap<>(receipts));
    }
    public Map<UUID, Receipt> receipts() { return receipts; }

    /** An economic audit receipt names a policy field, as in "policy:taxBasisPoints". */
    public static boolean validEconomicPolicy(String memo) {
        return memo.startsWith("policy:") && Arrays.stream(Policy.class.getRecordComponents())
                .anyMatch(component -> component.getName().equals(memo.substring(7)));
    }
}
