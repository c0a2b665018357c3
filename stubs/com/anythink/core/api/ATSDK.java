package com.anythink.core.api;

/** Stand-in for TopOn's ATSDK: only its presence is probed (proxy.util.Lib). */
public class ATSDK {
}
