package com.zalvovan.util;

public class NativeUtil {
    public static native int AMRencodeInit();
    public static native int AMRencodeSidInit();

    public static native int AMRencode(int encoder, int sid, byte[] pcmFrame, byte[] amrFrame, int[] headers);
    public static native void AMRencodeExit(int encoder, int sid);

    static {
        // Runs on first use of the class; the native methods fail to link without it.
        System.loadLibrary("zalvovan-jni");
    }
}
