/*
 * Holds a single name string behind a getter and setter.
 */
package daldatix.khataforbusiness.response;

public class StateObj {

    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
