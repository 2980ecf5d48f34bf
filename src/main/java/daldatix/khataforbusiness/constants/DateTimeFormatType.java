/*
 * Named regular expressions for date strings, read through getRegex.
 */
package daldatix.khataforbusiness.constants;

public enum DateTimeFormatType {
    /**
     * dd-MM-yyyy, e.g. 05-11-2020.
     */
    DATE_FORMAT_1("\\d{2}-\\d{2}-\\d{4}");

    private final String regex;

    DateTimeFormatType(String regex) {
        this.regex = regex;
    }

    /**
     * A format test only: 99-99-0000 also matches.
     */
    public String getRegex() {
        return regex;
    }
}
