/*
 * Holds seven int IDs that share the upper half 0x7f11, which sets them apart from the 0x7f0e
 * string IDs, with low halves 0 to 6 indexing each entry.
 */
package com.valtetor.cloud.game;

public final class R$xml {
  public static final int file_paths = 0x7f110000;
  
  public static final int standalone_badge = 0x7f110001;
  
  public static final int standalone_badge_gravity_bottom_end = 0x7f110002;
  
  public static final int standalone_badge_gravity_bottom_start = 0x7f110003;
  
  public static final int standalone_badge_gravity_top_start = 0x7f110004;
  
  public static final int standalone_badge_offset = 0x7f110005;
  
  public static final int util_code_provider_paths = 0x7f110006;
}
