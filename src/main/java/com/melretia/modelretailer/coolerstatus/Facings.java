/*
 * Holds one JSON object read by Gson: two nested lists, one of Shelf and one of ProductSummary
 * entries, and nine Integer counts. Gson builds each list element from the matching JSON array
 * entry using the list's element type. The accessors return or replace the stored references as
 * they are.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Facings {
    /**
     * Both lists start as null, the same as having no initializer, so a JSON object without
     * "shelves" or "productSummary" makes the getter return null rather than an empty list; check
     * for null before iterating.
     */
    @SerializedName("shelves")
    @Expose
    private List<Shelf> shelves = null;
    @SerializedName("productSummary")
    @Expose
    private List<ProductSummary> productSummary = null;
    /**
     * All nine counts are boxed Integer with no default, so each is null when its key is absent,
     * and unboxing it then throws a NullPointerException.
     */
    @SerializedName("facings")
    @Expose
    private Integer facings;
    @SerializedName("columns")
    @Expose
    private Integer columns;
    @SerializedName("foreign")
    @Expose
    private Integer foreign;
    @SerializedName("empty")
    @Expose
    private Integer empty;
    @SerializedName("foreignCola")
    @Expose
    private Integer foreignCola;
    @SerializedName("totalCola")
    @Expose
    private Integer totalCola;
    @SerializedName("totalFlavours")
    @Expose
    private Integer totalFlavours;
    @SerializedName("foreignFlavours")
    @Expose
    private Integer foreignFlavours;
    @SerializedName("stock")
    @Expose
    private Integer stock;

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * holder of this object.
     */
    public List<Shelf> getShelves() {
        return shelves;
    }

    public void setShelves(List<Shelf> shelves) {
        this.shelves = shelves;
    }

    public List<ProductSummary> getProductSummary() {
        return productSummary;
    }

    public void setProductSummary(List<ProductSummary> productSummary) {
        this.productSummary = productSummary;
    }

    public Integer getFacings() {
        return facings;
    }

    public void setFacings(Integer facings) {
        this.facings = facings;
    }

    public Integer getColumns() {
        return columns;
    }

    public void setColumns(Integer columns) {
        this.columns = columns;
    }

    public Integer getForeign() {
        return foreign;
    }

    public void setForeign(Integer foreign) {
        this.foreign = foreign;
    }

    public Integer getEmpty() {
        return empty;
    }

    public void setEmpty(Integer empty) {
        this.empty = empty;
    }

    public Integer getForeignCola() {
        return foreignCola;
    }

    public void setForeignCola(Integer foreignCola) {
        this.foreignCola = foreignCola;
    }

    public Integer getTotalCola() {
        return totalCola;
    }

    public void setTotalCola(Integer totalCola) {
        this.totalCola = totalCola;
    }

    public Integer getTotalFlavours() {
        return totalFlavours;
    }

    public void setTotalFlavours(Integer totalFlavours) {
        this.totalFlavours = totalFlavours;
    }

    public Integer getForeignFlavours() {
        return foreignFlavours;
    }

    public void setForeignFlavours(Integer foreignFlavours) {
        this.foreignFlavours = foreignFlavours;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

}
