package com.ixtafen.learn_to_draw;

/**
 * XML resource IDs, such as the file path definitions and the network security configuration.
 */
public final class R$xml {
    public static int filepaths = 2132213766;
    public static int network_security_config = 2132213769;

    private R$xml() {
    }
}
