/*
 * Names two SMS template placeholders; getSmsTempConst returns null for unknown, wrongly cased or
 * null names.
 */
package daldatix.khataforbusiness.utility;

public enum SmsTempConst {

    CUSTOMER_NAME, DATE_TIME;

    public static SmsTempConst getSmsTempConst(String name) {
        try {
            return SmsTempConst.valueOf(name);
        } catch (Exception e) {
            return null;
        }


    }
}
