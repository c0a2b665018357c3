package com.ixtafen.sdkx_java;

public final class R$xml {
    /**
     * Type byte 0x17 marks XML resources; this field is also non-final.
     */
    public static int dummy_paths = 0x7f170005;

    private R$xml() {
    }
}
