package io.fabric.sdk.android;

/** Stand-in for a Fabric kit (a crash-reporting service, not rebuilt). */
public abstract class Kit {
}
