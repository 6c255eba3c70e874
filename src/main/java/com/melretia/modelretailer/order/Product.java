/*
 * Plain product holder with ids, name, price, category data, image URLs and a quantity, populated
 * through its setters. All fields are primitives or Strings. With Gson's default naming, the field
 * names serve directly as the JSON keys of the stored cart.
 */
package com.melretia.modelretailer.order;

import java.io.Serializable;

/**
 * One orderable product, filled by ProductsList and OrderDetails from positional JSON arrays
 * and kept in the cart as Gson JSON.
 */
public class Product implements Serializable {

    /**
     * locationProductId and productId are separate ids with separate getters, so code that matches
     * products must choose the same one on both sides.
     */
    private int locationProductId;
    private int locationId;
    private String productName;
    /**
     * The price is an int, so it is stored in whole units.
     */
    private int price;
    private int productCategoryId;
    private String productCategory;
    /**
     * The category colour and the category thumbnail URL are written through setters only, and
     * nothing here reads them back.
     */
    private String productCategoryColor;
    private int productId;
    private String productCategoryThumbnailUrl;
    private String thumbnailUrl;
    /**
     * Starts at 0 when a Product is created. Renaming this field or any other changes the keys
     * Gson writes, so carts saved under the old names lose those values when read back.
     */
    private int quantity;

    public int getLocationProductId() {
        return locationProductId;
    }

    public void setLocationProductId(int locationProductId) {
        this.locationProductId = locationProductId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public void setProductCategoryColor(String productCategoryColor) {
        this.productCategoryColor = productCategoryColor;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductCategoryThumbnailUrl(String productCategoryThumbnailUrl) {
        this.productCategoryThumbnailUrl = productCategoryThumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
