/*
 * Holds an order's invoice, products, customer and coupons, plus order id, payment method and goal
 * strings that start empty. Fields have getters only and are filled by reflection in
 * JsonSerializer.orderFromJSON. getProductsJSON renders each product as a flat JSON object.
 */
package co.ixleza.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Order {
    Customer customer;
    List<String> coupons;
    String goal;
    Invoice invoice;
    String orderId;
    String paymentMethod;
    List<Product> products;

    /**
     * The lists are stored by reference; the raw List parameters accept any element type, while
     * the fields expect Product and String elements.
     */
    public Order(Invoice invoice, List products, Customer customer, List coupons) {
        this.orderId = "";
        this.invoice = invoice;
        this.paymentMethod = "";
        this.products = products;
        this.customer = customer;
        this.coupons = coupons;
        this.goal = "";
    }

    public final List<String> getCoupons() {
        return this.coupons;
    }

    public final Customer getCustomer() {
        return this.customer;
    }

    public final String getGoal() {
        return this.goal;
    }

    public final Invoice getInvoice() {
        return this.invoice;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getPaymentMethod() {
        return this.paymentMethod;
    }

    /**
     * Builds one JSONObject per product in list order; for example quantity 2 and price 9.5 are
     * written as the strings "2" and "9.5", while productId and skuId go in unchanged.
     */
    public final ArrayList getProductsJSON() {
        ArrayList list = new ArrayList();
        int i = 0;
        while (i < this.products.size()) {
            try {
                Product product = this.products.get(i);
                JSONObject json = new JSONObject();
                json.put("productId", product.productId);
                // A null quantity or price throws NullPointerException here, which the catch below
                // does not handle, since it only catches JSONException.
                json.put("quantity", product.quantity.toString());
                json.put("price", product.price.toString());
                json.put("skuId", product.skuId);
                list.add(json);
                i++;
            } catch (JSONException e) {
                e.printStackTrace();
                i++;
            }
        }
        return list;
    }
}
