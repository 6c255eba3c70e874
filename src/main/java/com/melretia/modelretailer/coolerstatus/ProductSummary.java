package com.melretia.modelretailer.coolerstatus;

/**
 * Gson model of a "productSummary" entry; nothing reads its fields.
 */
public class ProductSummary {
}
