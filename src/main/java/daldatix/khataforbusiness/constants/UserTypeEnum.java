package daldatix.khataforbusiness.constants;

/**
 * type is the text the server gives as a shop user's type.
 */
public enum UserTypeEnum {
    OWNER("OWNER");

    public final String type;

    UserTypeEnum(String type) {
        this.type = type;
    }
}
