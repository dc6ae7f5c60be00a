package org.model.entity;

import java.util.LinkedList;
import java.util.Objects;

/**
 * One giveaway as listed on the site. Equality is by full url alone. The natural order puts the
 * lower contributor level first and, at equal level, the higher win chance first.
 */
public class Giveaway implements Comparable<Giveaway> {

    //name of the giveaway
    private String name;

    //url of the page
    private String url;

    //number of entries
    private int entries;

    //time left
    private int timeLeft;

    //copies of the giveaway
    private int copies;

    //contributor level
    private double contributor;

    //if the user participate
    private boolean participate;

    //user points needed for enter
    private int points;

    //url image
    private String urlImage;

    //filter
    private Filter filter;

    //groups
    private LinkedList<String> groups = new LinkedList<>();

    /**
     * @return the groups
     */
    public LinkedList<String> getGroups() {
        return groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(LinkedList<String> groups) {
        this.groups = groups;
    }

    public void addGroup(String group) {

        groups.add(group);

    }

    /**
     * @return the urlImage
     */
    public String getUrlImage() {
        return urlImage;
    }

    /**
     * @param urlImage the urlImage to set
     */
    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    /**
     * @return the points
     */
    public int getPoints() {
        return points;
    }

    /**
     * @param points the points to set
     */
    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * @return the participate
     */
    public boolean isParticipate() {
        return participate;
    }

    /**
     * @param participate the participate to set
     */
    public void setParticipate(boolean participate) {
        this.participate = participate;
    }

    /**
     * @return the copies
     */
    public int getCopies() {
        return copies;
    }

    /**
     * @param copies the copies to set
     */
    public void setCopies(int copies) {
        this.copies = copies;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        // Prefixes the site host, so the argument must be a path beginning with "/" and getUrl
        // returns the full address.
        this.url = "https://www.steamgifts.com" + url;
    }

    /**
     * @return the contributor
     */
    public double getContributor() {
        return contributor;
    }

    /**
     * @param contributor the contributor to set
     */
    public void setContributor(double contributor) {
        this.contributor = contributor;
    }

    /**
     * @return the entries
     */
    public int getEntries() {
        return entries;
    }

    /**
     * @param entries the entries to set
     */
    public void setEntries(int entries) {
        this.entries = entries;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the timeLeft
     */
    public int getTimeLeft() {
        return timeLeft;
    }

    /**
     * @param timeLeft the timeLeft to set
     */
    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Chance to win in percent, cut rather than rounded to two decimals. 1 copy and 300 entries
     * gives 1/300 × 10000 = 33.33, floored to 33, so the result is 0.33. With no entries the
     * result is Infinity, or NaN when copies is also zero.
     */
    public double getProbability() {
        double resultado = Math.floor(((double) copies / entries) * 10000);
        return resultado / 100;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Giveaway) {
            Giveaway o = (Giveaway) obj;
            if (o.url.compareTo(url) == 0) {
                return true;
            }
        }
        return false;

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }

    @Override
    public String toString() {

        String string = "Name: " + name + " (" + copies + ")"
                + "\nP: " + getProbability()
                + "\n" + "Contr: " + contributor + "\n"
                + "Tiempo restante: " + timeLeft
                + "\nUrl: " + url
                + "\nParticipo: " + participate
                + "\nPoints: " + points + "\n";
        // The group line appears only when the list has at least one group.
        if (groups.isEmpty()) {
            return string;
        } else {
            return string + "Group: " + groups + "\n";
        }

    }

    @Override
    public int compareTo(Giveaway o) {

        if (this.contributor > o.contributor) {
            return 1;
        } else if (this.contributor < o.contributor) {
            return -1;
        } else {
            // Uses < and >, so a NaN probability on either side compares as equal.
            if (this.getProbability() < o.getProbability()) {
                return 1;
            } else if (this.getProbability() > o.getProbability()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public boolean hasGroup() {
        if (groups == null || groups.isEmpty()) {
            return false;
        }
        return true;
    }

}
