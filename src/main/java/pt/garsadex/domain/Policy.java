package pt.garsadex.domain;

/** The realm's fiscal policy, stored with the treasury. */
public record Policy(
        int minimumReputation,
        TaxMode taxMode,
        int taxBasisPoints,
        long fixedTax,
        long salary,
        int periodHours,
        int activeMinutes,
        Treasury.Currency currency,
        int reputationPerPublicContract,
        int dailyReputationLimit,
        int marketTaxBasisPoints,
        int casinoTaxBasisPoints) {
    public enum TaxMode { PERCENTAGE, FIXED }

    /** A new realm levies nothing and pays nothing, and keeps its books in emeralds. */
    public static final Policy DEFAULT = new Policy(0, TaxMode.PERCENTAGE, 0, 0, 0, 24, 60,
            Treasury.Currency.EMERALDS, 0, 0, 0, 0);
}
