/*
 * Names the light attenuation kinds, each tied to a fixed color-variable key through
 * ColorVariableHolder, and decodes a stored index through the shared allValues list.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;
import unnamed.ListLike;

/** Light attenuation */
@SuppressWarnings({"MnemonicStyleVariableNaming"})
public enum AttenuationType implements ColorVariableHolder {
    // Each constant overrides getColorVariable with its own key, formed as "AttenuationType:"
    // followed by the constant name.
    None {
        @Override
        public String getColorVariable() {
            return "AttenuationType:None";
        }
    },
    InverseLinear {
        @Override
        public String getColorVariable() {
            return "AttenuationType:InverseLinear";
        }
    },
    InverseSquare {
        @Override
        public String getColorVariable() {
            return "AttenuationType:InverseSquare";
        }
    };

    // Public and built once; declaration order defines the index fromIndex accepts, so 2 gives
    // InverseSquare.
    public static final ListLike<AttenuationType> allValues = ListLike.of(AttenuationType.values());

    public static AttenuationType fromIndex(int index, AttenuationType defaultValue) {
        return ElementAccess.getOrDefault(allValues, index, defaultValue);
    }
}
