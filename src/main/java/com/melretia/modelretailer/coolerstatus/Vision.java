/*
 * Mirrors a vision analysis result as Gson reads it from JSON. It mixes scalar counts and
 * percentages with nested Planogram, Facings, AssetSpecs and RealogramDetails objects and with
 * lists of Image and LatestImage, all built recursively under the keys in each SerializedName. The
 * accessors hand out and replace these references without copying, so a change made through a
 * returned list or nested object is seen by every holder of this instance. Keys absent from the
 * JSON leave their fields null.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Vision {

    /**
     * Percent fields are plain Integers with no range check, so a JSON value outside 0 to 100 is
     * stored as given. A value such as 87.5 fails parsing because the type is Integer.
     */
    @SerializedName("purityPercent")
    @Expose
    private Integer purityPercent;
    @SerializedName("stockPercent")
    @Expose
    private Integer stockPercent;
    @SerializedName("planogramCompliance")
    @Expose
    private Integer planogramCompliance;
    /**
     * totalFacings, compliantFacings, filledProductFacings and foreignProductFacings each come
     * straight from JSON. Nothing here derives one from another or checks that they add up.
     */
    @SerializedName("totalFacings")
    @Expose
    private Integer totalFacings;
    @SerializedName("compliantFacings")
    @Expose
    private Integer compliantFacings;
    @SerializedName("filledProductFacings")
    @Expose
    private Integer filledProductFacings;
    @SerializedName("foreignProductFacings")
    @Expose
    private Integer foreignProductFacings;
    @SerializedName("planogram")
    @Expose
    private Planogram planogram;
    @SerializedName("facings")
    @Expose
    private Facings facings;
    /**
     * The null initializer is what callers see when the images key is absent or null. When the key
     * is present, Gson assigns a new list, so code that iterates must check for null first.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images = null;
    @SerializedName("latestImages")
    @Expose
    private List<LatestImage> latestImages = null;
    @SerializedName("assetSpecs")
    @Expose
    private AssetSpecs assetSpecs;
    @SerializedName("realogramDetails")
    @Expose
    private RealogramDetails realogramDetails;
    /**
     * Boolean rather than boolean allows three states: true, false, or null when the key is
     * missing. In the null case, if (getMax15SKUCheck()) throws NullPointerException.
     */
    @SerializedName("max15SKUCheck")
    @Expose
    private Boolean max15SKUCheck;
    @SerializedName("totalSSDProducts")
    @Expose
    private Integer totalSSDProducts;
    @SerializedName("totalNCBProducts")
    @Expose
    private Integer totalNCBProducts;
    @SerializedName("totalPlanogramNCBProducts")
    @Expose
    private Integer totalPlanogramNCBProducts;
    @SerializedName("totalPlanogramSSDProducts")
    @Expose
    private Integer totalPlanogramSSDProducts;
    /**
     * Declared as Object, so Gson keeps the untyped form: a JSON object becomes a map, an array
     * becomes a list, and every number becomes a Double.
     */
    @SerializedName("outOfStock")
    @Expose
    private Object outOfStock;

    public Integer getPurityPercent() {
        return purityPercent;
    }

    public void setPurityPercent(Integer purityPercent) {
        this.purityPercent = purityPercent;
    }

    public Integer getStockPercent() {
        return stockPercent;
    }

    public void setStockPercent(Integer stockPercent) {
        this.stockPercent = stockPercent;
    }

    public Integer getPlanogramCompliance() {
        return planogramCompliance;
    }

    public void setPlanogramCompliance(Integer planogramCompliance) {
        this.planogramCompliance = planogramCompliance;
    }

    public Integer getTotalFacings() {
        return totalFacings;
    }

    public void setTotalFacings(Integer totalFacings) {
        this.totalFacings = totalFacings;
    }

    public Integer getCompliantFacings() {
        return compliantFacings;
    }

    public void setCompliantFacings(Integer compliantFacings) {
        this.compliantFacings = compliantFacings;
    }

    public Integer getFilledProductFacings() {
        return filledProductFacings;
    }

    public void setFilledProductFacings(Integer filledProductFacings) {
        this.filledProductFacings = filledProductFacings;
    }

    public Integer getForeignProductFacings() {
        return foreignProductFacings;
    }

    public void setForeignProductFacings(Integer foreignProductFacings) {
        this.foreignProductFacings = foreignProductFacings;
    }

    public Planogram getPlanogram() {
        return planogram;
    }

    public void setPlanogram(Planogram planogram) {
        this.planogram = planogram;
    }

    public Facings getFacings() {
        return facings;
    }

    public void setFacings(Facings facings) {
        this.facings = facings;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<LatestImage> getLatestImages() {
        return latestImages;
    }

    public void setLatestImages(List<LatestImage> latestImages) {
        this.latestImages = latestImages;
    }

    public AssetSpecs getAssetSpecs() {
        return assetSpecs;
    }

    public void setAssetSpecs(AssetSpecs assetSpecs) {
        this.assetSpecs = assetSpecs;
    }

    public RealogramDetails getRealogramDetails() {
        return realogramDetails;
    }

    public void setRealogramDetails(RealogramDetails realogramDetails) {
        this.realogramDetails = realogramDetails;
    }

    public Boolean getMax15SKUCheck() {
        return max15SKUCheck;
    }

    public void setMax15SKUCheck(Boolean max15SKUCheck) {
        this.max15SKUCheck = max15SKUCheck;
    }

    public Integer getTotalSSDProducts() {
        return totalSSDProducts;
    }

    public void setTotalSSDProducts(Integer totalSSDProducts) {
        this.totalSSDProducts = totalSSDProducts;
    }

    public Integer getTotalNCBProducts() {
        return totalNCBProducts;
    }

    public void setTotalNCBProducts(Integer totalNCBProducts) {
        this.totalNCBProducts = totalNCBProducts;
    }

    public Integer getTotalPlanogramNCBProducts() {
        return totalPlanogramNCBProducts;
    }

    public void setTotalPlanogramNCBProducts(Integer totalPlanogramNCBProducts) {
        this.totalPlanogramNCBProducts = totalPlanogramNCBProducts;
    }

    public Integer getTotalPlanogramSSDProducts() {
        return totalPlanogramSSDProducts;
    }

    public void setTotalPlanogramSSDProducts(Integer totalPlanogramSSDProducts) {
        this.totalPlanogramSSDProducts = totalPlanogramSSDProducts;
    }

    /**
     * Callers must check the runtime type before casting the result. A cast to the wrong shape,
     * for example treating an array as a map, fails with ClassCastException.
     */
    public Object getOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(Object outOfStock) {
        this.outOfStock = outOfStock;
    }

}
