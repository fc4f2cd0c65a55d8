/*
 * Stand-in for the app's native library "Nis" (not the real thing).
 * It hands NkLNisApiAbstract a key, an IV and the AES/CBC/PKCS5 ciphertext of the
 * API key of the local stand-in server (stubs/java, ServerStandIn.API_KEY). Key and IV
 * are drawn at random once per process and the key is encrypted here with libcrypto.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

#define API_KEY "stand-in-api-key-0001"

static unsigned char key[16], iv[16], data[sizeof(API_KEY) + 16];
static int data_len = -1;

static void prepare(void)
{
    if (data_len >= 0)
        return;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n = 0, tail = 0;
    if (ctx && RAND_bytes(key, sizeof key) == 1 && RAND_bytes(iv, sizeof iv) == 1
        && EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, key, iv) == 1
        && EVP_EncryptUpdate(ctx, data, &n, (const unsigned char *)API_KEY, strlen(API_KEY)) == 1
        && EVP_EncryptFinal_ex(ctx, data + n, &tail) == 1)
        data_len = n + tail;
    else
        data_len = 0; /* an empty ciphertext makes the Java side fail to decrypt */
    EVP_CIPHER_CTX_free(ctx);
}

static void copy(JNIEnv *env, jbyteArray out, const unsigned char *src, int len)
{
    prepare();
    if ((*env)->GetArrayLength(env, out) >= len)
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *)src);
}

#define FN(name) Java_com_belvelia_snapbridge_cmru_communication_server_nis_func_NkLNisApiAbstract_##name

JNIEXPORT jint JNICALL FN(getKeyLength)(JNIEnv *env, jobject self) { prepare(); return sizeof key; }
JNIEXPORT void JNICALL FN(getKey)(JNIEnv *env, jobject self, jbyteArray out) { copy(env, out, key, sizeof key); }
JNIEXPORT jint JNICALL FN(getIvLength)(JNIEnv *env, jobject self) { prepare(); return sizeof iv; }
JNIEXPORT void JNICALL FN(getIv)(JNIEnv *env, jobject self, jbyteArray out) { copy(env, out, iv, sizeof iv); }
JNIEXPORT jint JNICALL FN(getEncryptedDataLength)(JNIEnv *env, jobject self) { prepare(); return data_len; }
JNIEXPORT void JNICALL FN(getEncryptedData)(JNIEnv *env, jobject self, jbyteArray out) { copy(env, out, data, data_len); }
