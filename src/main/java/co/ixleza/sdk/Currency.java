/*
 * Enumerates currency codes, each constant holding a symbol string equal to its own name. Invoice
 * stores one of these, and JsonSerializer writes and reads it by constant name.
 */
package co.ixleza.sdk;

public enum Currency {
    USD("USD"),
    KRW("KRW"),
    AED("AED"),
    LTL("LTL"),
    ARS("ARS"),
    MAD("MAD"),
    AUD("AUD"),
    MXN("MXN"),
    BGN("BGN"),
    MYR("MYR"),
    BOB("BOB"),
    NOK("NOK"),
    BRL("BRL"),
    NZD("NZD"),
    CAD("CAD"),
    PEN("PEN"),
    CHF("CHF"),
    PHP("PHP"),
    CLP("CLP"),
    PKR("PKR"),
    CNY("CNY"),
    PLN("PLN"),
    COP("COP"),
    RON("RON"),
    CZK("CZK"),
    RSD("RSD"),
    DKK("DKK"),
    RUB("RUB"),
    EGP("EGP"),
    SAR("SAR"),
    EUR("EUR"),
    SEK("SEK"),
    GBP("GBP"),
    SGD("SGD"),
    HKD("HKD"),
    THB("THB"),
    HRK("HRK"),
    TRY("TRY"),
    HUF("HUF"),
    TWD("TWD"),
    IDR("IDR"),
    UAH("UAH"),
    ILS("ILS"),
    VEF("VEF"),
    INR("INR"),
    VND("VND"),
    JPY("JPY"),
    ZAR("ZAR");

    private final String symbol;

    Currency(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The stored text equals name() for every constant, so for example KRW.getSymbol() gives
     * "KRW".
     */
    public final String getSymbol() {
        return symbol;
    }
}
