package com.k3k.lib.base;

/**
 * Calls into the engine's native library.
 */
public class Helper
{
    /**
     * The GL renderer string of the running engine, implemented by the engine's native library.
     */
    public static native String nativeGetGLRenderer();
}
