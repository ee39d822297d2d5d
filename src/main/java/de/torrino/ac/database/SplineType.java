/*
 * Spline types that each carry a numeric code and a kind number from a per-constant override.
 * fromCode looks codes up in a map built once from every constant except Undefined, and returns
 * Undefined whenever the map has no entry. DEFAULT names BSpline3.
 */
package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Spline types.
 */
public enum SplineType {
    Undefined(0) {
        @Override
        public int kind() {
            return 1;
        }
    },
    BSpline2(5) {
        @Override
        public int kind() {
            return 2;
        }
    },
    BSpline3(6) {
        @Override
        public int kind() {
            return 3;
        }
    },
    Bezier(8) {
        @Override
        public int kind() {
            return 0;
        }
    };


    /**
     * Kind and code differ: BSpline3 has code 6 and kind 3, while Bezier has code 8 and kind 0.
     */
    public abstract int kind();

    SplineType(int code) {
        this.code = (short)code;
    }
    private final short code;

    short getCode() {
        return code;
    }

    public static final SplineType DEFAULT = BSpline3;


    private static final Map<Short,SplineType> BY_CODE = new HashMap<>();
    static {
        for (SplineType type : SplineType.values()) {
            // Undefined is left out of the map, so code 0 reaches Undefined through the null
            // fallback in fromCode.
            if (type != Undefined) {
                BY_CODE.put(type.getCode(), type);
            }
        }
    }

    public static SplineType fromCode(short code) {
        SplineType result = BY_CODE.get(code);
        return result != null ? result : Undefined;
    }
}
