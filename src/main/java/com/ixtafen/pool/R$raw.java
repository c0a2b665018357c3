/*
 * Holds one raw resource id; the private constructor blocks instantiation.
 */
package com.ixtafen.pool;

public final class R$raw {
  public static int pool_value_mapping = 2131951634;
  
  private R$raw() {}
}
