/*
 * Names the three mobile carriers plus the no-SIM and unknown states, and converts the carriers to
 * and from lowercase names.
 */
package app.core;

public enum Carrier {
    NOSIM,
    UNKNOW,
    CMCC,
    CUCC,
    CTCC;

    public static Carrier fromName(String n) {
        // A String switch throws NullPointerException on null, and unmatched names give UNKNOW.
        switch (n) {
            case "mobile":
                return CMCC;
            case "unicom":
                return CUCC;
            case "telecom":
                return CTCC;
        }
        return UNKNOW;
    }

    public static String toName(Carrier c) {
        // NOSIM and UNKNOW have no name and give "".
        switch (c) {
            case CMCC:
                return "mobile";
            case CUCC:
                return "unicom";
            case CTCC:
                return "telecom";
        }
        return "";
    }

}
