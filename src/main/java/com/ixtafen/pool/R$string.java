/*
 * Holds one string resource id; the private constructor blocks instantiation.
 */
package com.ixtafen.pool;

public final class R$string {
  
  public static int sp_tag = 2132017811;
  
  private R$string() {}
}
