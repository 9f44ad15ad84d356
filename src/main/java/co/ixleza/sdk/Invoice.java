/*
 * Holds an order's amount, tax, shipping, total discount and currency. It has no no-arg
 * constructor, so JsonSerializer.newInstance builds one with zeros and USD before filling its
 * fields by reflection.
 */
package co.ixleza.sdk;

public final class Invoice {
    Double amount;
    Currency currency;
    Double shipping;
    Double tax;
    Double totalDiscount;

    /**
     * Every argument is boxed and may be null; the getters return each value exactly as stored.
     */
    public Invoice(Double amount, Double tax, Double shipping, Double totalDiscount, Currency currency) {
        this.amount = amount;
        this.tax = tax;
        this.shipping = shipping;
        this.totalDiscount = totalDiscount;
        this.currency = currency;
    }

    public final Double getAmount() {
        return this.amount;
    }

    public final Currency getCurrency() {
        return this.currency;
    }

    public final Double getShipping() {
        return this.shipping;
    }

    public final Double getTax() {
        return this.tax;
    }

    public final Double getTotalDiscount() {
        return this.totalDiscount;
    }
}
