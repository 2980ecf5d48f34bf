/*
 * Sort orders for transaction lists, each with an integer code; get maps a code back to its
 * constant.
 */
package daldatix.khataforbusiness.constants;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TransactionOrderType {
    TIME_DESC(1), TIME_ASC(2), AMOUNT_DESC(3), AMOUNT_ASC(4);
    public static final Map<Integer, TransactionOrderType> lookup = new HashMap<>();

    static {
        // Runs once all four constants exist, filling lookup from code to constant.
        for (TransactionOrderType s : EnumSet.allOf(TransactionOrderType.class))
            lookup.put(s.getValue(), s);
    }

    public int value;

    private TransactionOrderType(int value) {
        this.value = value;
    }

    /**
     * Falls back to TIME_DESC for null or unknown codes, e.g. get(3) is AMOUNT_DESC and get(7) is
     * TIME_DESC.
     */
    public static TransactionOrderType get(Integer value) {
        if(value == null) {
            return TIME_DESC;
        }
        if (lookup.containsKey(value)) {
            return lookup.get(value);
        } else {
            return TIME_DESC;
        }
    }

    public int getValue() {
        return value;
    }
}
