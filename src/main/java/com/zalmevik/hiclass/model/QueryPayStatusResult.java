/*
 * Wraps a payment order status: the value sits under response rather than data, as a single int
 * orderStatus whose codes are not defined here.
 */
package com.zalmevik.hiclass.model;

public class QueryPayStatusResult extends CommonResult {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private int orderStatus;

        public int getOrderStatus() {
            return orderStatus;
        }
    }
}
