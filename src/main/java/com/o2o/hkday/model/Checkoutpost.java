package com.o2o.hkday.model;

import java.util.List;

/**
 * Request body of the legacy price check (posted as JSON in "cart_info"): the product ids of the
 * cart and each vendor once.
 */
public class Checkoutpost {
    private List<Products> products;
    private List<Vendors> vendors;

    public Checkoutpost(List<Products> products, List<Vendors> vendors) {
        this.products = products;
        this.vendors = vendors;
    }

    public static class Products {
        private String product_id;

        public Products(String product_id) {
            this.product_id = product_id;
        }
    }

    public static class Vendors {
        private String vendor_id;

        public Vendors(String vendor_id) {
            this.vendor_id = vendor_id;
        }
    }
}
