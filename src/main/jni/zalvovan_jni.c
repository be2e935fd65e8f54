/*
 * Native glue of util.NativeUtil (library zalvovan-jni): the AMR-NB encoder over opencore-amrnb.
 * Encoder states are kept in a table and handed to Java as indexes, since a pointer does not fit
 * a Java int. The opencore interface keeps the SID sync state inside the encoder state, so the
 * SID handle is always 0.
 */
#include <jni.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>

#define MAX_ENCODERS 64
#define FRAME_SAMPLES 160

static void *encoders[MAX_ENCODERS];

JNIEXPORT jint JNICALL Java_com_zalvovan_util_NativeUtil_AMRencodeInit(JNIEnv *env, jclass cls)
{
    for (int i = 1; i < MAX_ENCODERS; i++) {
        if (encoders[i] == NULL) {
            encoders[i] = Encoder_Interface_init(1);
            return encoders[i] != NULL ? i : 0;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalvovan_util_NativeUtil_AMRencodeSidInit(JNIEnv *env, jclass cls)
{
    return 0;
}

/* Encodes one frame of 160 16-bit little-endian samples into one AMR storage frame (TOC byte,
 * then the payload) at 12.2 kbit/s; headers[0] gets the frame type. Returns the byte count. */
JNIEXPORT jint JNICALL Java_com_zalvovan_util_NativeUtil_AMRencode(JNIEnv *env, jclass cls,
        jint encoder, jint sid, jbyteArray pcmFrame, jbyteArray amrFrame, jintArray headers)
{
    if (encoder <= 0 || encoder >= MAX_ENCODERS || encoders[encoder] == NULL
            || (*env)->GetArrayLength(env, pcmFrame) < FRAME_SAMPLES * 2) {
        return -1;
    }
    jbyte pcm[FRAME_SAMPLES * 2];
    short speech[FRAME_SAMPLES];
    unsigned char out[64];
    (*env)->GetByteArrayRegion(env, pcmFrame, 0, FRAME_SAMPLES * 2, pcm);
    for (int i = 0; i < FRAME_SAMPLES; i++) {
        speech[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }
    int length = Encoder_Interface_Encode(encoders[encoder], MR122, speech, out, 0);
    if (length <= 0 || length > (*env)->GetArrayLength(env, amrFrame)) {
        return -1;
    }
    (*env)->SetByteArrayRegion(env, amrFrame, 0, length, (jbyte *) out);
    jint type = (out[0] >> 3) & 0x0f;
    (*env)->SetIntArrayRegion(env, headers, 0, 1, &type);
    return length;
}

JNIEXPORT void JNICALL Java_com_zalvovan_util_NativeUtil_AMRencodeExit(JNIEnv *env, jclass cls,
        jint encoder, jint sid)
{
    if (encoder > 0 && encoder < MAX_ENCODERS && encoders[encoder] != NULL) {
        Encoder_Interface_exit(encoders[encoder]);
        encoders[encoder] = NULL;
    }
}
