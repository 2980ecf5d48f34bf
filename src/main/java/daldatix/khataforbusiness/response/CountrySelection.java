/*
 * An id and name pair for a country choice; toString returns the name, so widgets that display
 * toString show it.
 */
package daldatix.khataforbusiness.response;

public class CountrySelection {

    public String id;
    public String name;

    public CountrySelection(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
