package com.ixtafen.glibrary.common;

/**
 * Layout resource IDs for the debugger screens; generated values, kept in step with the resource
 * table.
 */
public final class R$layout {
    public static int debugger_edit_dialog = 2131624012;
    public static int debugger_item_sp_value = 2131624017;

    private R$layout() {
    }
}
