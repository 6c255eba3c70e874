package com.melretia.modelretailer.coolerstatus;

/**
 * Gson model of a "shelves" entry; nothing reads its fields.
 */
public class Shelf {
}
