/*
 * Unchecked exception whose five constructors pass the message, cause and the suppression and
 * stack-trace flags straight to RuntimeException, so callers need not declare it.
 */
package com.ixtafen.policy.exception;

public final class EwPolicyException extends RuntimeException {
  public EwPolicyException() {
  }
  
  public EwPolicyException(String message) {
    super(message);
  }
  
  public EwPolicyException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public EwPolicyException(Throwable cause) {
    super(cause);
  }
  
  public EwPolicyException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
