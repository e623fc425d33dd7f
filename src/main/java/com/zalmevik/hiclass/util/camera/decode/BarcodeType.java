package com.zalmevik.hiclass.util.camera.decode;

/**
 *
 *条形码类型
 */
public enum BarcodeType {
    /** 所有码 */
    ALL,
    /** 一维码 */
    ONE_DIMENSION,
    /** 二维码 */
    TWO_DIMENSION,
    /** 指定二维码 */
    ONLY_QR_CODE,
    /** 指定一维码  */
    ONLY_CODE_128,
    /** 指定商品码  */
    ONLY_EAN_13,
    /** 高频码  */
    HIGH_FREQUENCY,
    /** 自定义  */
    CUSTOM
}
