/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.ixtafen.policy.dialog;

public abstract class PolicyDialogBase {}
