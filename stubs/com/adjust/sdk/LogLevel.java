package com.adjust.sdk;

/** Stand-in for Adjust's log levels (no registry serves the SDK). */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
