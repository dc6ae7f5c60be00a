package org.model.entity;

import java.io.Serializable;

/**
 * Criteria a user sets for choosing giveaways. In MyMap a zero in leftTime, maxEntries,
 * userPointsCanLeft, minContributions or minValue switches that check off, and so does a null name
 * or group.
 */
@SuppressWarnings("serial")
public class Filter implements Serializable {

    //gamename
    private String gameName;
    //leftTime
    private int leftTime;
    //min contributions
    private int minContributions;
    //max contributions
    public static int maxContributions;
    //max user points left
    private int userPointsCanLeft;
    //actually user points
    public static int actuallyUserPoints;
    //max Entries
    private int maxEntries;
    //group
    private String group;

    //minvalue
    private int minValue;

    /**
     * maxContributions and actuallyUserPoints are static. Building any Filter, or calling their
     * setters, changes them for every Filter at once, including ones already in use.
     */
    public Filter(String name, int leftTime, int minContributions, int maxContributions, int maxUserPoints, int actuallyUserPoints, int maxEntries, String group, int minValue) {

        this.gameName = name;
        this.leftTime = leftTime;
        this.minContributions = minContributions;
        Filter.maxContributions = maxContributions;
        this.userPointsCanLeft = maxUserPoints;
        Filter.actuallyUserPoints = actuallyUserPoints;
        this.maxEntries = maxEntries;
        this.group = group;
        this.minValue = minValue;

    }

    /**
     * @return the actuallyUserPoints
     */
    public int getActuallyUserPoints() {
        return actuallyUserPoints;
    }

    /**
     * @param actuallyUserPoints the actuallyUserPoints to set
     */
    public void setActuallyUserPoints(int actuallyUserPoints) {
        Filter.actuallyUserPoints = actuallyUserPoints;
    }

    /**
     * @return the gameName
     */
    public String getName() {
        return gameName;
    }

    /**
     * @param name the gameName to set
     */
    public void setName(String name) {
        this.gameName = name;
    }

    /**
     * @return the leftTime
     */
    public int getLeftTime() {
        return leftTime;
    }

    /**
     * @param leftTime the leftTime to set
     */
    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    /**
     * @return the minContributions
     */
    public int getMinContributions() {
        return minContributions;
    }

    /**
     * @param minContributions the minContributions to set
     */
    public void setMinContributions(int minContributions) {
        this.minContributions = minContributions;
    }

    /**
     * @return the maxContributions
     */
    public int getMaxContributions() {
        return maxContributions;
    }

    /**
     * @param maxContributions the maxContributions to set
     */
    public void setMaxContributions(int maxContributions) {
        Filter.maxContributions = maxContributions;
    }

    /**
     * @return the userPointsLeft
     */
    public int getUserPointsCanLeft() {
        return userPointsCanLeft;
    }

    /**
     * @param userPointsLeft the userPointsLeft to set
     */
    public void setUserPointsCanLeft(int userPointsLeft) {
        this.userPointsCanLeft = userPointsLeft;
    }

    /**
     * @return the maxEntries
     */
    public int getMaxEntries() {
        return maxEntries;
    }

    /**
     * @param maxEntries the maxEntries to set
     */
    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    /**
     * @return the group
     */
    public String getGroup() {
        return group;
    }

    /**
     * @return the minValue
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * @param minValue the minValue to set
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /**
     * The static maxContributions and actuallyUserPoints are not included.
     */
    @Override
    public String toString() {
        return "DataObject [gameName=" + gameName + ", "
                + "leftTime=" + leftTime + ", "
                + "minContributions=" + minContributions + ", "
                + "userPointsCanLeft=" + userPointsCanLeft + ", "
                + "maxEntries=" + maxEntries + ", "
                + "group=" + group + ", "
                + "minValue=" + minValue + "]";
    }
}
