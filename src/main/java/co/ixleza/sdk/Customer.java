/*
 * Holds a customer's email, phone and a boxed hashed flag, with email and phone starting as empty
 * strings; only getters exist, so JsonSerializer sets them by reflection.
 */
package co.ixleza.sdk;

public final class Customer {
    String email;
    Boolean isHashed;
    String phone;

    public Customer(Boolean isHashed) {
        this.email = "";
        this.isHashed = isHashed;
        this.phone = "";
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getPhone() {
        return this.phone;
    }
}
