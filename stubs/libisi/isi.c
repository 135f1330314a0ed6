/*
 * Stand-in for libisi, the IR code library behind com.fenrovex.urc.ir.isi.Expander's native
 * methods. It knows one protocol, NEC at 38 kHz: the device number is the address (extended to
 * 16 bits above 255) and the key is the command. Durations are counts of carrier cycles, as in
 * Pronto codes: 34 once pairs (leader, 32 bits, stop) and 2 repeat pairs.
 */
#include <jni.h>

#define FREQUENCY 38000.0f
#define LEADER_MARK 342   /* 9 ms */
#define LEADER_SPACE 171  /* 4.5 ms */
#define BIT_MARK 21       /* 562.5 us */
#define ZERO_SPACE 21     /* 562.5 us */
#define ONE_SPACE 64      /* 1687.5 us */
#define REPEAT_SPACE 85   /* 2.25 ms */
#define FRAME 4104        /* 108 ms */
#define ONCE_PAIRS 34
#define REPEAT_PAIRS 2

static int have_key(jint key)
{
    return key >= 0 && key <= 255;
}

static int put_byte(jint *data, int n, int value)
{
    int i;
    for (i = 0; i < 8; i++) {
        data[n++] = BIT_MARK;
        data[n++] = ((value >> i) & 1) ? ONE_SPACE : ZERO_SPACE;
    }
    return n;
}

JNIEXPORT jobject JNICALL
Java_com_fenrovex_urc_ir_isi_Expander_expand(JNIEnv *env, jobject self, jint device, jint key)
{
    jint data[(ONCE_PAIRS + REPEAT_PAIRS) * 2];
    int n = 0, used = 0, i;

    if (device < 0 || !have_key(key)) {
        return NULL;
    }

    data[n++] = LEADER_MARK;
    data[n++] = LEADER_SPACE;
    n = put_byte(data, n, device & 0xFF);
    n = put_byte(data, n, device > 255 ? (device >> 8) & 0xFF : ~device & 0xFF);
    n = put_byte(data, n, key);
    n = put_byte(data, n, ~key & 0xFF);
    for (i = 0; i < n; i++) {
        used += data[i];
    }
    data[n++] = BIT_MARK;
    data[n++] = FRAME - used - BIT_MARK;

    /* repeat frame: leader mark, short space, mark, rest of the 108 ms */
    data[n++] = LEADER_MARK;
    data[n++] = REPEAT_SPACE;
    data[n++] = BIT_MARK;
    data[n++] = FRAME - LEADER_MARK - REPEAT_SPACE - BIT_MARK;

    jclass cls = (*env)->FindClass(env, "com/fenrovex/urc/remote/action/URCIRAction");
    if (cls == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(FII[I)V");
    jintArray array = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, array, 0, n, data);
    return (*env)->NewObject(env, cls, init, FREQUENCY, ONCE_PAIRS, REPEAT_PAIRS, array);
}

JNIEXPORT jint JNICALL
Java_com_fenrovex_urc_ir_isi_Expander_deviceCategory(JNIEnv *env, jobject self, jint device)
{
    return device / 1000;
}

JNIEXPORT jboolean JNICALL
Java_com_fenrovex_urc_ir_isi_Expander_haveKey(JNIEnv *env, jobject self, jint device, jint key)
{
    return have_key(key) ? JNI_TRUE : JNI_FALSE;
}
