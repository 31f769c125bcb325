package pt.garsadex;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

import pt.garsadex.domain.Governance;
import pt.garsadex.domain.Treasury;

/** Server config: the voting rules and, per benefit, its price, duration and strength. */
public final class GovernanceConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue QUORUM, MAX_ACTIVE, VOTING_SECONDS, COOLDOWN_SECONDS;
    /** Per benefit: cost in emeralds, cost in CHRONICLES hundredths, duration in seconds, strength percent. */
    private static final Map<Governance.Benefit, ModConfigSpec.IntValue[]> BENEFITS = new EnumMap<>(Governance.Benefit.class);

    static {
        var b = new ModConfigSpec.Builder();
        ENABLED = b.comment("Whether players may announce new polls").define("enabled", true);
        QUORUM = b.comment("Share of the electorate, in percent, that must vote").defineInRange("quorumPercent", 50, 1, 100);
        MAX_ACTIVE = b.comment("Benefits that may run at once").defineInRange("maxActive", 2, 1, 4);
        VOTING_SECONDS = b.defineInRange("votingSeconds", 300, 1, 1800);
        COOLDOWN_SECONDS = b.comment("Pause after a poll closes before the next may open").defineInRange("cooldownSeconds", 600, 0, 86400);
        for (Governance.Benefit benefit : Governance.Benefit.values()) {
            b.push(benefit.name().toLowerCase(Locale.ROOT));
            // A cost of 0 leaves the offer out in that currency.
            BENEFITS.put(benefit, new ModConfigSpec.IntValue[]{
                b.defineInRange("emeralds", 32, 0, 1_000_000_000),
                b.defineInRange("chroniclesHundredths", 3200, 0, 1_000_000_000),
                b.defineInRange("durationSeconds", 3600, 1, 604_800),
                b.defineInRange("strengthPercent", switch (benefit) {
                    case WORKS, HARVEST -> 25;
                    case FEAST -> 20;
                    case KNOWLEDGE -> 50;
                }, 1, 100)});
            b.pop();
        }
        SPEC = b.build();
    }

    private GovernanceConfig() {
    }

    /** The configured offer in the treasury's currency; Offer refuses a cost of 0. */
    public static Governance.Offer offer(Governance.Benefit benefit, Treasury.Currency currency) {
        ModConfigSpec.IntValue[] values = BENEFITS.get(benefit);
        return new Governance.Offer(benefit, currency,
                (currency == Treasury.Currency.EMERALDS ? values[0] : values[1]).get(),
                values[2].get() * 1_000L, values[3].get());
    }
}
