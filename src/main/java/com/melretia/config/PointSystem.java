/*
 * Holds six point thresholds whose values are chosen once in the constructor by whether the user
 * is a retailer, then read or replaced through plain getters and setters. Only the constructor
 * sets them in rising order; the setters accept any int.
 */
package com.melretia.config;

public class PointSystem {
    /**
     * Each field starts at zero, and both constructor branches overwrite every one of them.
     */
    private int TOTAL_POINT = 0;
    private int BRONZE_POINT = 0;
    private int SILVER_POINT = 0;
    private int GOLD_POINT = 0;
    private int PLATINUM_POINT = 0;
    private int DIAMOND_POINT = 0;

    /**
     * Retailer tiers are 250, 500, 750, 1000 and 3000; the others get 200, 1000, 2000, 5000 and
     * 10000. In both branches TOTAL_POINT equals DIAMOND_POINT (3000 or 10000).
     */
    public PointSystem(boolean IsRetailer) {
        if (IsRetailer) {
            TOTAL_POINT = 3000;
            BRONZE_POINT = 250;
            SILVER_POINT = 500;
            GOLD_POINT = 750;
            PLATINUM_POINT = 1000;
            DIAMOND_POINT = 3000;
        } else {
            TOTAL_POINT = 10000;
            BRONZE_POINT = 200;
            SILVER_POINT = 1000;
            GOLD_POINT = 2000;
            PLATINUM_POINT = 5000;
            DIAMOND_POINT = 10000;
        }
    }

    public int getTOTAL_POINT() {
        return TOTAL_POINT;
    }

    public void setTOTAL_POINT(int TOTAL_POINT) {
        this.TOTAL_POINT = TOTAL_POINT;
    }

    public int getBRONZE_POINT() {
        return BRONZE_POINT;
    }

    public void setBRONZE_POINT(int BRONZE_POINT) {
        this.BRONZE_POINT = BRONZE_POINT;
    }

    public int getSILVER_POINT() {
        return SILVER_POINT;
    }

    public void setSILVER_POINT(int SILVER_POINT) {
        this.SILVER_POINT = SILVER_POINT;
    }

    public int getGOLD_POINT() {
        return GOLD_POINT;
    }

    public void setGOLD_POINT(int GOLD_POINT) {
        this.GOLD_POINT = GOLD_POINT;
    }

    public int getPLATINUM_POINT() {
        return PLATINUM_POINT;
    }

    public void setPLATINUM_POINT(int PLATINUM_POINT) {
        this.PLATINUM_POINT = PLATINUM_POINT;
    }

    public int getDIAMOND_POINT() {
        return DIAMOND_POINT;
    }

    public void setDIAMOND_POINT(int DIAMOND_POINT) {
        this.DIAMOND_POINT = DIAMOND_POINT;
    }
}
