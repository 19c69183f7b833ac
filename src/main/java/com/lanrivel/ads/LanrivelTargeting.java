package com.lanrivel.ads;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Optional targeting data passed with each ad request; a fresh instance is already in its reset
 * state.
 */
public class LanrivelTargeting {

    private boolean     testMode;

    private Gender             gender;

    private GregorianCalendar birthDate;

    private String             postalCode;

    private Set<String>        keywordSet;
    private String             keywords;

    /**
     * Constructs an LanrivelTargeting instance that has not been configured.
     */
    public LanrivelTargeting() {
        super();
        resetData();
    }

    /**
     * Resets all targeting data that has been configured in this instance.
     */
    public void resetData() {
        this.testMode = false;

        this.gender = Gender.UNKNOWN;
        this.birthDate = null;
        this.postalCode = null;

        this.keywords = null;
        this.keywordSet = null;
    }

    /**
     * Returns the gender targeting parameter.
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * Sets the gender targeting parameter.
     *
     * @param gender the gender to set. If null, defaults to UNKNOWN.
     */
    public void setGender(final Gender gender) {
        this.gender = (gender != null ? gender : Gender.UNKNOWN);
    }

    /**
     * Returns the age targeting parameter.
     */
    public int getAge() {
        // The age comes from calendar years only. For example, with a birth year of 1990, every
        // date in 2020 gives 30, whatever the birthday.
        return (birthDate != null ? Calendar.getInstance().get(Calendar.YEAR) - birthDate.get(Calendar.YEAR) : -1);
    }

    /**
     * Get birthDate
     */
    public GregorianCalendar getBirthDate() {
        return birthDate;
    }

    /**
     * Set birthDate
     */
    public void setBirthDate(GregorianCalendar birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Sets the age targeting parameter.
     *
     * @param age the age to set.
     */
    public void setAge(final int age) {

        // Stored as January 1 of the current year minus age, so getAge returns the same age during
        // that year.
        this.birthDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) - age, Calendar.JANUARY, 1);
    }

    /**
     * Returns the postal code targeting parameter.
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the postalCode targeting parameter.
     *
     * @param postalCode the postalCode to set
     */
    public void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Returns the set of keywords associated with this request.
     *
     * @return the keyword set, or null if none was set.
     */
    public Set<String> getKeywordSet() {
        return keywordSet;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywordSet(Set<String> keywordSet) {
        this.keywordSet = keywordSet;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Adds a keyword to the set of keywords associated with this request.
     *
     * @param keyword the keyword to add
     */
    public void addKeyword(final String keyword) {
        // The set is created on first use, so getKeywordSet stays null until a keyword is added or
        // a set is passed in.
        if (keywordSet == null) {
            keywordSet = new HashSet<String>();
        }
        keywordSet.add(keyword);
    }

    /**
     * Enumeration to represent the gender parameter associated with Ad Targeting Data.
     */
    public static enum Gender {

        UNKNOWN,
        MALE,
        FEMALE
    }
}
