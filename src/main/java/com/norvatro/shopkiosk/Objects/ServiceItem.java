/*
 * Holds one service offering; the price defaults to zero, and fields a constructor does not set
 * keep their empty defaults.
 */
package com.norvatro.shopkiosk.Objects;

import java.math.BigDecimal;

public class ServiceItem {
    public String key = "";
    public String title = "";
    public String description = "";
    public BigDecimal price = new BigDecimal(0);
    public String extraItem = "";

    public ServiceItem() {
    }

    public ServiceItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public ServiceItem(String key, String title, String description) {
        this.key = key;
        this.title = title;
        this.description = description;
    }
}
