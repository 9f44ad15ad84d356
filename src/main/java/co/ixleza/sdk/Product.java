/*
 * Holds one product line's price, quantity, product id and SKU id, with both ids defaulting to
 * empty strings. toString gives a summary such as { skuId: a, productId: b, price: 9.5, quantity:
 * 2 }.
 */
package co.ixleza.sdk;

public final class Product {
    Double price;
    String productId = "";
    Long quantity;
    String skuId = "";

    public Product(Double price, Long quantity) {
        this.price = price;
        this.quantity = quantity;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ skuId: ");
        sb.append(this.skuId);
        sb.append(", productId: ");
        sb.append(this.productId);
        sb.append(", price: ");
        sb.append(this.price);
        sb.append(", quantity: ");
        sb.append(this.quantity);
        sb.append(" }");
        return sb.toString();
    }
}
