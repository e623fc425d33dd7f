/*
 * Declares no fields of its own, so it carries only the inherited result and error fields.
 */
package com.zalmevik.hiclass.model;

public class CustomerInfoResult extends CommonResult {
}
