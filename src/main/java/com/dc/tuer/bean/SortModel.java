package com.dc.tuer.bean;

/**
 * A city of the A-Z list: its name and its section letter ("A"-"Z", or "#"). Recent cities are
 * kept as JSON in SharedPreferences.
 */
public class SortModel {

    private String name;
    private String letters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
