/*
 * Stand-in for the LsSec-jni native library (com.belvelia.LsSec.jniLsSec), not the real thing.
 * It runs a pairing scheme of its own, shared with the stand-in BLE camera in
 * stubs/java/stubs/ble/BleCameraPeer.java:
 *   F(tag, a, b) = HMAC-SHA256(SECRET, tag || a || b), first 8 bytes
 *   Stage1st:    client nonce Nc, random
 *   camera:      server nonce Ns, Rs = F('S', Nc, Ns)
 *   Stage3rd:    checks Rs, answers Rc = F('C', Ns, Nc)
 *   GenerateKey: H = HMAC-SHA256(SECRET, 'K' || serverId || clientId); Blowfish key H[0..16),
 *                IV H[16..24)
 *   Get/SetContextData: the key state out and back in (IV, key halves, ids, P[18], S[1024])
 *   Decipher:    Blowfish-CBC decryption with that key and IV
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <string.h>
#include <openssl/blowfish.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

static const unsigned char SECRET[16] = "stand-in pairing";

static unsigned char nonce[8];
static int haveNonce;
static BF_KEY bf;
static unsigned char iv[8], key[16], ids[40];
static int keyValid;

static void mac(unsigned char tag, const unsigned char *a, const unsigned char *b, unsigned char out[32]) {
    unsigned char msg[17];
    unsigned int len = 32;
    msg[0] = tag;
    memcpy(msg + 1, a, 8);
    memcpy(msg + 9, b, 8);
    HMAC(EVP_sha256(), SECRET, sizeof SECRET, msg, sizeof msg, out, &len);
}

/* Copies n bytes of a Java array into buf; 0 when the array is missing or shorter. */
static int get(JNIEnv *env, jbyteArray arr, unsigned char *buf, jsize n) {
    if (arr == NULL || (*env)->GetArrayLength(env, arr) < n) return 0;
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) buf);
    return 1;
}

static int put(JNIEnv *env, jbyteArray arr, const unsigned char *buf, jsize n) {
    if (arr == NULL || (*env)->GetArrayLength(env, arr) < n) return 0;
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) buf);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_belvelia_LsSec_jniLsSec_init(JNIEnv *env, jobject self, jint level, jboolean emulation) {
    haveNonce = 0;
    keyValid = 0;
    memset(&bf, 0, sizeof bf);
    memset(key, 0, sizeof key);
    memset(iv, 0, sizeof iv);
    memset(ids, 0, sizeof ids);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belvelia_LsSec_jniLsSec_Stage1st(JNIEnv *env, jobject self, jbyteArray out) {
    if (RAND_bytes(nonce, 8) != 1 || !put(env, out, nonce, 8)) return 1;
    haveNonce = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belvelia_LsSec_jniLsSec_Stage3rd(JNIEnv *env, jobject self, jbyteArray serverNonce,
        jbyteArray clientNonce, jbyteArray serverResponse, jbyteArray out) {
    unsigned char ns[8], nc[8], rs[8], h[32];
    if (!haveNonce || !get(env, serverNonce, ns, 8) || !get(env, clientNonce, nc, 8) || !get(env, serverResponse, rs, 8))
        return 1;
    mac('S', nc, ns, h);
    if (memcmp(nc, nonce, 8) != 0 || memcmp(h, rs, 8) != 0) return 2;
    mac('C', ns, nc, h);
    return put(env, out, h, 8) ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_belvelia_LsSec_jniLsSec_GenerateKey(JNIEnv *env, jobject self, jbyteArray serverId,
        jbyteArray clientId, jboolean lowerCase) {
    unsigned char sid[8], cid[8], h[32];
    if (!get(env, serverId, sid, 8) || !get(env, clientId, cid, 8)) return 1;
    mac('K', sid, cid, h);
    memcpy(key, h, 16);
    memcpy(iv, h + 16, 8);
    memset(ids, 0, sizeof ids);
    memcpy(ids, sid, 8);
    memcpy(ids + 8, cid, 8);
    BF_set_key(&bf, 16, key);
    keyValid = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belvelia_LsSec_jniLsSec_GetContextData(JNIEnv *env, jobject self, jbyteArray c1,
        jbyteArray c2, jbyteArray c3, jbyteArray c4, jlongArray p, jlongArray s, jintArray option, jboolean lowerCase) {
    jlong words[1024];
    jint valid = keyValid;
    int i;
    if (!put(env, c1, iv, 8) || !put(env, c2, key, 8) || !put(env, c3, key + 8, 8) || !put(env, c4, ids, 40)
            || (*env)->GetArrayLength(env, p) < 18 || (*env)->GetArrayLength(env, s) < 1024
            || (*env)->GetArrayLength(env, option) < 1)
        return 1;
    for (i = 0; i < 18; i++) words[i] = bf.P[i];
    (*env)->SetLongArrayRegion(env, p, 0, 18, words);
    for (i = 0; i < 1024; i++) words[i] = bf.S[i];
    (*env)->SetLongArrayRegion(env, s, 0, 1024, words);
    (*env)->SetIntArrayRegion(env, option, 0, 1, &valid);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belvelia_LsSec_jniLsSec_SetContextData(JNIEnv *env, jobject self, jbyteArray c1,
        jbyteArray c2, jbyteArray c3, jbyteArray c4, jlongArray p, jlongArray s, jint option, jboolean lowerCase) {
    jlong words[1024];
    int i;
    if (!get(env, c1, iv, 8) || !get(env, c2, key, 8) || !get(env, c3, key + 8, 8) || !get(env, c4, ids, 40)
            || (*env)->GetArrayLength(env, p) < 18 || (*env)->GetArrayLength(env, s) < 1024)
        return 1;
    (*env)->GetLongArrayRegion(env, p, 0, 18, words);
    for (i = 0; i < 18; i++) bf.P[i] = (BF_LONG) words[i];
    (*env)->GetLongArrayRegion(env, s, 0, 1024, words);
    for (i = 0; i < 1024; i++) bf.S[i] = (BF_LONG) words[i];
    keyValid = option != 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_belvelia_LsSec_jniLsSec_Decipher(JNIEnv *env, jobject self, jbyteArray in,
        jbyteArray out, jchar length, jboolean force) {
    unsigned char src[1024], dst[1024], ivec[8];
    if (!keyValid || length % 8 != 0 || length > sizeof src || !get(env, in, src, length)) return 1;
    memcpy(ivec, iv, 8);
    BF_cbc_encrypt(src, dst, length, &bf, ivec, BF_DECRYPT);
    return put(env, out, dst, length) ? 0 : 1;
}
