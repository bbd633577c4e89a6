/*
 * Maps the server's price-check reply into nested classes that mirror its JSON keys, which is why
 * the fields use snake_case names. The top level splits the cart three ways: per-line products,
 * per-vendor delivery and fees, and one free-delivery group with its own vendor shares. Total
 * lines, reward state and payment methods follow. Everything is filled by reflection and read
 * through getters; the only setters are on the free-delivery vendor shares. Several nested class
 * names repeat at different levels, and each use resolves to the nearest enclosing class, so
 * same-named types are distinct and not interchangeable.
 */
package com.o2o.hkday.model;

import java.util.List;

/**
 * Reply of the price check (Url.getCartInfoUrl()), as Gson reads it: the cart's products and
 * vendors as the server prices them, the free-delivery group, the total lines, the reward points
 * and the payment methods on offer. error holds messages that block the checkout.
 */
public class CheckPriceResult {
    /**
     * Gson leaves an object field null when its key is absent, so callers have to handle both a
     * null list and an empty one.
     */
    private List<String> error;
    private List<ProductsEntity> products;
    private List<VendorsEntity> vendors;
    /**
     * A single object rather than a list, so the reply carries at most one free-delivery group.
     */
    private FreeShippingEntity free_shipping;
    /**
     * Lines are told apart by their code, so look a line up by code rather than by its position in
     * the list.
     */
    private List<TotalDataEntity> total_data;
    /**
     * A single object for the whole reply; its fields describe the user's points, not any one
     * vendor or product.
     */
    private RewardEntity reward;
    /**
     * Plain strings, one per method offered; null when the key is missing.
     */
    private List<String> payment_methods;

    public List<String> getError() {
        return error;
    }

    public List<ProductsEntity> getProducts() {
        return products;
    }

    public List<VendorsEntity> getVendors() {
        return vendors;
    }

    public FreeShippingEntity getFree_shipping() {
        return free_shipping;
    }

    public List<TotalDataEntity> getTotal_data() {
        return total_data;
    }

    public RewardEntity getReward() {
        return reward;
    }

    public List<String> getPayment_methods() {
        return payment_methods;
    }

    /**
     * One cart line. index is the cart index the request sent; the flags (self_take, shipping,
     * enquiry, charity_type, e_delivery, free_shipping) are "1" when they apply.
     */
    public static class ProductsEntity {
        private String product_id;
        private String vendor_id;
        /**
         * An int, so a missing key reads as 0, which is also a valid first cart index; the two
         * cases cannot be told apart.
         */
        private int index;
        /**
         * Each flag is text, so test it with "1".equals(flag): a missing flag is null, and calling
         * equals on it would throw.
         */
        private String self_take;
        private String shipping;
        private String enquiry;
        private String charity_type;
        private String e_delivery;
        private String free_shipping;
        private String freezed;
        /**
         * Prices stay as the text the server sent; any arithmetic needs a parse first, for example
         * "58.00" parses to 58.0.
         */
        private String new_price;
        private String p_total;
        /**
         * These three lists are null rather than empty when their keys are absent.
         */
        private List<OptionDataEntity> option_data;
        private List<BranchEntity> branch;
        private List<LabelEntity> label;

        public String getProduct_id() {
            return product_id;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public int getIndex() {
            return index;
        }

        public String getSelf_take() {
            return self_take;
        }

        public String getShipping() {
            return shipping;
        }

        public String getEnquiry() {
            return enquiry;
        }

        public String getCharity_type() {
            return charity_type;
        }

        public String getE_delivery() {
            return e_delivery;
        }

        public String getFree_shipping() {
            return free_shipping;
        }

        public String getFreezed() {
            return freezed;
        }

        public String getNew_price() {
            return new_price;
        }

        public String getP_total() {
            return p_total;
        }

        public List<OptionDataEntity> getOption_data() {
            return option_data;
        }

        public List<BranchEntity> getBranch() {
            return branch;
        }

        public List<LabelEntity> getLabel() {
            return label;
        }

        public static class OptionDataEntity {
            private String product_option_id;
            private String product_option_value_id;
            private String option_value;

            public String getProduct_option_id() {
                return product_option_id;
            }

            public String getProduct_option_value_id() {
                return product_option_value_id;
            }

            public String getOption_value() {
                return option_value;
            }
        }

        /**
         * A shop where the product can be picked up.
         */
        public static class BranchEntity {
            private String branch_id;
            private String branch_name;
            private String branch_address;

            public String getBranch_id() {
                return branch_id;
            }

            public String getBranch_name() {
                return branch_name;
            }

            public String getBranch_address() {
                return branch_address;
            }
        }

        /**
         * A coloured label shown beside the product; color is text Color.parseColor reads.
         */
        public static class LabelEntity {
            private String text;
            private String color;

            public String getText() {
                return text;
            }

            public String getColor() {
                return color;
            }
        }
    }

    /**
     * One vendor of the cart. custom is "0" when the vendor's delivery options carry express rule
     * ids and anything else when they carry custom rule ids.
     */
    public static class VendorsEntity {
        private String vendor_id;
        private String vendor_name;
        private String vendor_type;
        private String custom;
        /**
         * A primitive, so a missing weight reads as 0.
         */
        private float weight;
        private boolean overweight;
        /**
         * Boxed, unlike weight and total, so a missing or null fee stays null instead of becoming
         * 0. Unboxing it directly then throws a NullPointerException.
         */
        private Float shipping_fee;
        private String display_shipping_fee;
        /**
         * Text here, while the free-delivery group and its vendor shares hold merchant_paid as a
         * float.
         */
        private String merchant_paid;
        private float total;
        /**
         * Kept as text, unlike the float total beside it.
         */
        private String discount;
        /**
         * Which rule id each option fills depends on this vendor's custom flag.
         */
        private List<DeliveryEntity> delivery;
        private DeliveryNeedEntity delivery_need;

        public String getVendor_id() {
            return vendor_id;
        }

        public String getVendor_name() {
            return vendor_name;
        }

        public String getVendor_type() {
            return vendor_type;
        }

        public String getCustom() {
            return custom;
        }

        public float getWeight() {
            return weight;
        }

        public boolean isOverweight() {
            return overweight;
        }

        public Float getShipping_fee() {
            return shipping_fee;
        }

        public String getDisplay_shipping_fee() {
            return display_shipping_fee;
        }

        public String getMerchant_paid() {
            return merchant_paid;
        }

        public float getTotal() {
            return total;
        }

        public String getDiscount() {
            return discount;
        }

        public List<DeliveryEntity> getDelivery() {
            return delivery;
        }

        public DeliveryNeedEntity getDelivery_need() {
            return delivery_need;
        }

        /**
         * A delivery option of the vendor.
         */
        public static class DeliveryEntity {
            private String description;
            /**
             * Read when the vendor's custom is "0"; for example, custom "1" means the option's
             * custom_rule_id applies instead.
             */
            private String express_rule_id;
            private String custom_rule_id;

            public String getDescription() {
                return description;
            }

            public String getExpress_rule_id() {
                return express_rule_id;
            }

            public String getCustom_rule_id() {
                return custom_rule_id;
            }
        }

        /**
         * The delivery dates and times the vendor offers. A date may cost extra (price) and name a
         * special need.
         */
        public static class DeliveryNeedEntity {
            private List<DateEntity> date;
            private List<TimeEntity> time;

            public List<DateEntity> getDate() {
                return date;
            }

            public List<TimeEntity> getTime() {
                return time;
            }

            public static class DateEntity {
                private String date;
                private String display;
                /**
                 * A primitive float, so a date with no price key reads as 0, the same as a date
                 * with no extra cost.
                 */
                private float price;
                private String special_needs;
                private String remark;

                public String getDate() {
                    return date;
                }

                public String getDisplay() {
                    return display;
                }

                public float getPrice() {
                    return price;
                }

                public String getSpecial_needs() {
                    return special_needs;
                }

                public String getRemark() {
                    return remark;
                }
            }

            public static class TimeEntity {
                private String time;

                public String getTime() {
                    return time;
                }
            }
        }
    }

    /**
     * The free-delivery group: the products marked free_shipping "1", sent together under one
     * rule. Its vendors go into the order as they are (OrderCreate.FreeShipping).
     */
    public static class FreeShippingEntity {
        /**
         * This group carries its own custom flag and delivery lists, separate from those of any
         * single vendor.
         */
        private String custom;
        private String rule_id;
        private String delivery_date;
        private String delivery_time;
        /**
         * A primitive, unlike the per-vendor boxed fee, so a missing fee reads as 0 and looks the
         * same as free delivery.
         */
        private float shipping_fee;
        private String display_shipping_fee;
        private float weight;
        /**
         * A float here, while the cart vendor's merchant_paid is text.
         */
        private float merchant_paid;
        /**
         * Kept as text, so it needs a parse before any comparison with a fee or total.
         */
        private String max_cost;
        private boolean overweight;
        /**
         * Resolves to FreeShippingEntity.VendorsEntity declared below, not to the outer cart
         * vendor type of the same name.
         */
        private List<VendorsEntity> vendors;
        /**
         * Like the next field, this resolves to the nested types of this class, which repeat the
         * JSON keys but are distinct Java types.
         */
        private List<DeliveryEntity> delivery;
        private DeliveryNeedEntity delivery_need;

        public String getCustom() {
            return custom;
        }

        public String getRule_id() {
            return rule_id;
        }

        public String getDelivery_date() {
            return delivery_date;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public float getShipping_fee() {
            return shipping_fee;
        }

        public String getDisplay_shipping_fee() {
            return display_shipping_fee;
        }

        public float getWeight() {
            return weight;
        }

        public float getMerchant_paid() {
            return merchant_paid;
        }

        public String getMax_cost() {
            return max_cost;
        }

        public boolean isOverweight() {
            return overweight;
        }

        public List<VendorsEntity> getVendors() {
            return vendors;
        }

        public List<DeliveryEntity> getDelivery() {
            return delivery;
        }

        public DeliveryNeedEntity getDelivery_need() {
            return delivery_need;
        }

        /**
         * A vendor's share of the free-delivery group, with the extra charges to show for it.
         */
        public static class VendorsEntity {
            private String vendor_id;
            private float shipping_fee;
            private float merchant_paid;
            private float weight;
            private List<ShippingDisplayEntity> shipping_display;

            public String getVendor_id() {
                return vendor_id;
            }

            public float getShipping_fee() {
                return shipping_fee;
            }

            /**
             * Unlike every other class in this reply, a vendor share can be changed after parsing.
             * Only shipping_fee, merchant_paid and weight have setters; vendor_id and the display
             * lines do not.
             */
            public void setShipping_fee(float shipping_fee) {
                this.shipping_fee = shipping_fee;
            }

            public float getMerchant_paid() {
                return merchant_paid;
            }

            public void setMerchant_paid(float merchant_paid) {
                this.merchant_paid = merchant_paid;
            }

            public float getWeight() {
                return weight;
            }

            public void setWeight(float weight) {
                this.weight = weight;
            }

            public List<ShippingDisplayEntity> getShipping_display() {
                return shipping_display;
            }

            /**
             * One extra-charge line: its label and the amount as text to show.
             */
            public static class ShippingDisplayEntity {
                private String name;
                private String display;

                public String getName() {
                    return name;
                }

                public String getDisplay() {
                    return display;
                }
            }
        }

        public static class DeliveryEntity {
            private String description;
            private String express_rule_id;
            private String custom_rule_id;

            public String getDescription() {
                return description;
            }

            public String getExpress_rule_id() {
                return express_rule_id;
            }

            public String getCustom_rule_id() {
                return custom_rule_id;
            }
        }

        /**
         * Keeps only the display text of each date and the time text, with no per-date price,
         * unlike the cart vendor's date type.
         */
        public static class DeliveryNeedEntity {
            private List<DateEntity> date;
            private List<TimeEntity> time;

            public List<DateEntity> getDate() {
                return date;
            }

            public List<TimeEntity> getTime() {
                return time;
            }

            public static class DateEntity {
                private String date;
                private String display;

                public String getDisplay() {
                    return display;
                }
            }

            public static class TimeEntity {
                private String time;

                public String getTime() {
                    return time;
                }
            }
        }
    }

    /**
     * A line of the totals. code names it (product_total, shipping_total, order_total,
     * discount_total, order_total_after_reward, point_cash_amount, free_shipping_notice); value
     * is the amount as a number in text, display the text to show, and show is 1 when the line is
     * shown.
     */
    public static class TotalDataEntity {
        private String code;
        private String name;
        private String display;
        /**
         * The amount as text; for example "120.50" has to be parsed to 120.5 before it can be
         * added to anything.
         */
        private String value;
        /**
         * Compare with 1 to decide whether to show the line; a missing key reads as 0.
         */
        private int show;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDisplay() {
            return display;
        }

        public String getValue() {
            return value;
        }

        public int getShow() {
            return show;
        }
    }

    /**
     * The user's reward points and whether point cash is applied to this price.
     */
    public static class RewardEntity {
        /**
         * A primitive, so a reply without points reads as 0 points.
         */
        private int points;
        /**
         * This boolean, like all_is_charity, is read through a get-prefixed getter rather than an
         * is-prefixed one.
         */
        private boolean using_point_cash;
        private boolean all_is_charity;
        private String extra_message;
        private DescriptionEntity description;

        public int getPoints() {
            return points;
        }

        public boolean getUsing_point_cash() {
            return using_point_cash;
        }

        public boolean getAll_is_charity() {
            return all_is_charity;
        }

        public String getExtra_message() {
            return extra_message;
        }

        public DescriptionEntity getDescription() {
            return description;
        }

        /**
         * How the reward row looks: its message and colour, whether the reward can be used
         * (active) and whether its icon shows.
         */
        public static class DescriptionEntity {
            private String color;
            private boolean active;
            private boolean icon;
            private String message;

            public String getColor() {
                return color;
            }

            public boolean getActive() {
                return active;
            }

            public boolean getIcon() {
                return icon;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
