/*
 * Reply to creating an order: besides the common result fields, data carries orderId and
 * payParams, both as Strings.
 */
package com.zalmevik.hiclass.model;

public class CreateOrderResult extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String orderId;
        private String payParams;

        public String getOrderId() {
            return orderId;
        }

        public String getPayParams() {
            return payParams;
        }
    }
}
