/*
 * Holds a batch redeem reply: a result string plus a list of MsgEntity rows. Each row describes
 * one ordered product with its name, quantity, prices, type, image and option list. Every value,
 * including quantity, price and total, is kept as a string. The class only stores and returns
 * values through plain getters and setters, with no checks or conversions.
 */
package com.o2o.hkday.model;

import java.util.List;

public class BatchRedeemResult {

    /**
     * The outcome string as supplied; nothing here interprets its values.
     */
    private String result;
    private List<MsgEntity> msg;
    public void setResult(String result) {
        this.result = result;
    }
    public void setMsg(List<MsgEntity> msg) {
        this.msg = msg;
    }
    public String getResult() {
        return result;
    }
    public List<MsgEntity> getMsg() {
        return msg;
    }
    /**
     * One row per ordered product, identified by order_product_id.
     */
    public static class MsgEntity {
        private String order_product_id;
        private String name;
        /**
         * Numbers are kept as text, so callers must parse quantity, price and total themselves.
         */
        private String quantity;
        private String display;
        private String price;
        private String total;
        private String product_type;
        private String image;
        /**
         * Stored as given; null until setOption is called.
         */
        private List<Option> option;

        public void setOrder_product_id(String order_product_id) {
            this.order_product_id = order_product_id;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
        public void setDisplay(String display) {
            this.display = display;
        }
        public void setPrice(String price) {
            this.price = price;
        }
        public void setTotal(String total) {
            this.total = total;
        }
        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }
        public void setImage(String image) {
            this.image = image;
        }
        public void setOption(List<Option> option) {
            this.option = option;
        }
        public String getOrder_product_id() {
            return order_product_id;
        }
        public String getName() {
            return name;
        }
        public String getQuantity() {
            return quantity;
        }
        public String getDisplay() {
            return display;
        }
        public String getPrice() {
            return price;
        }
        public String getTotal() {
            return total;
        }
        public String getProduct_type() {
            return product_type;
        }
        public String getImage() {
            return image;
        }
        public List<Option> getOption() {
            return option;
        }
    }
}
