package com.norvatro.shopkiosk.Objects;

/**
 * A customer's details as the reverse phone lookup returns them; every field is "" until set.
 */
public class CustomerItem {
    public String company = "";
    public String firstname = "";
    public String lastname = "";
    public String address = "";
    public String city = "";
    public String state = "";
    public String zip = "";
    public String phonetype = "";
    /**
     * Values are kept exactly as the lookup gives them; nothing here strips or formats them.
     */
    public String phonenumber = "";
}
