package ie.welvitec.welvitec_android.util.pickup;

/** A pickup type with the code the server uses for it. */
public enum PICKUP_TYPE {
    /**
     * fromCode looks up these codes, not ordinals, so the constants can be reordered but the codes
     * must stay as the server sends them.
     */
    TAKE_OUT(1),
    DINE_IN(2),
    TABLE_SERVICE(3);

    private final int code;

    PICKUP_TYPE(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The type with this code, or null. */
    public static PICKUP_TYPE fromCode(int code) {
        for (PICKUP_TYPE type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
