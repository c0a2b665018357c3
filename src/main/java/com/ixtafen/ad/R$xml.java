/*
 * Holds the integer resource IDs of three XML resources; the private constructor prevents
 * instances.
 */
package com.ixtafen.ad;

public final class R$xml {
    public static int anythink_bk_gdt_file_path = 2132213761;
    public static int anythink_bk_sigmob_file_path = 2132213762;
    public static int anythink_bk_tt_file_path = 2132213763;

    private R$xml() {
    }
}
