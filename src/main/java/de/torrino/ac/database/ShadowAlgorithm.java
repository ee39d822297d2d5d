/*
 * Lists three shadow algorithms, each returning its own message key for the localized label from
 * LocalizedLabel. fromIndex maps an ordinal to a constant through ElementAccess.getOrDefault,
 * returning the caller's default when getOrDefault finds no entry.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;
import unnamed.ListLike;

public enum ShadowAlgorithm implements LocalizedLabel {
  RayTracedShadows {
    @Override
    public String getKey() {
      return "ShadowType:RayTracedShadows";
    }
  },
  ShadowMaps {
    @Override
    public String getKey() {
      return "ShadowType:ShadowMaps";
    }
  },
  SoftShadows {
    @Override
    public String getKey() {
      return "ShadowType:SoftShadows";
    }
  };

  public static final ListLike<ShadowAlgorithm> VALUES = ListLike.of(values());

  public static ShadowAlgorithm fromIndex(int index, ShadowAlgorithm def) {
    return ElementAccess.getOrDefault(VALUES, index, def);
  }

}
