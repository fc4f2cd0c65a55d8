/*
 * Stand-in for the photo-metadata library libJuno.so that jp.co.belvelia.juno.JunoClass loads:
 * not the real library. Written from its callers (metadata.MetadataReader, image.ImageProcessor)
 * and the Exif layout. It keeps the Exif block of one JPEG, gives the display strings of the tags
 * the app shows, and writes a new JPEG that carries that Exif block, with Software set, the pixel
 * size of the new image, and the old thumbnail (IFD1) left out. Only the calls the app makes are
 * here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { uint16_t tag, type; uint32_t count; uint8_t *val; uint32_t len; } Entry;
typedef struct { Entry *e; int n; } Ifd;
/* ifd[0] IFD0, ifd[1] Exif, ifd[2] GPS, ifd[3] Interoperability */
typedef struct { int le, loaded; Ifd ifd[4]; } Juno;

#define TEXT_MAX 1024

static uint32_t rd(const uint8_t *p, int n, int le) {
    uint32_t v = 0;
    for (int i = 0; i < n; i++) v |= (uint32_t) p[le ? i : n - 1 - i] << (8 * i);
    return v;
}

static void wr(uint8_t *p, uint32_t v, int n, int le) {
    for (int i = 0; i < n; i++) p[le ? i : n - 1 - i] = (uint8_t) (v >> (8 * i));
}

static int typeSize(int type) {
    static const int size[] = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
    return type > 0 && type < 13 ? size[type] : 0;
}

static void freeIfd(Ifd *d) {
    for (int i = 0; i < d->n; i++) free(d->e[i].val);
    free(d->e);
    d->e = NULL;
    d->n = 0;
}

static void clear(Juno *j) {
    for (int k = 0; k < 4; k++) freeIfd(&j->ifd[k]);
    j->loaded = 0;
}

static Entry *find(Ifd *d, int tag) {
    for (int i = 0; i < d->n; i++) if (d->e[i].tag == tag) return &d->e[i];
    return NULL;
}

/* Copies the entries of the IFD at off; entries whose value lies outside the block are dropped. */
static int readIfd(const uint8_t *t, size_t len, uint32_t off, int le, Ifd *d) {
    if (off < 8 || off + 2 > len) return -1;
    uint32_t n = rd(t + off, 2, le);
    if (off + 2 + 12 * n > len) return -1;
    d->e = calloc(n ? n : 1, sizeof(Entry));
    for (uint32_t i = 0; i < n; i++) {
        const uint8_t *p = t + off + 2 + 12 * i;
        Entry *e = &d->e[d->n];
        e->tag = rd(p, 2, le);
        e->type = rd(p + 2, 2, le);
        e->count = rd(p + 4, 4, le);
        uint64_t size = (uint64_t) typeSize(e->type) * e->count;
        if (size == 0 || size > len) continue;
        const uint8_t *src = p + 8;
        if (size > 4) {
            uint32_t at = rd(p + 8, 4, le);
            if (at > len || size > len - at) continue;
            src = t + at;
        }
        e->len = (uint32_t) size;
        e->val = malloc(size);
        memcpy(e->val, src, size);
        d->n++;
    }
    return 0;
}

static uint32_t pointer(Juno *j, int k, int tag) {
    Entry *e = find(&j->ifd[k], tag);
    return e && e->len == 4 ? rd(e->val, 4, j->le) : 0;
}

/* 0 when loaded; 1 not a JPEG, 2 no Exif block, 3 a broken Exif block. */
static int load(Juno *j, const uint8_t *b, size_t n) {
    clear(j);
    if (n < 4 || b[0] != 0xFF || b[1] != 0xD8) return 1;
    size_t pos = 2;
    while (pos + 4 <= n && b[pos] == 0xFF) {
        int marker = b[pos + 1];
        size_t seg = rd(b + pos + 2, 2, 0);
        if (marker == 0xDA || seg < 2 || pos + 2 + seg > n) break;
        if (marker == 0xE1 && seg >= 16 && memcmp(b + pos + 4, "Exif\0\0", 6) == 0) {
            const uint8_t *t = b + pos + 10;
            size_t len = seg - 8;
            int le = t[0] == 'I';
            if ((t[0] != 'I' && t[0] != 'M') || rd(t + 2, 2, le) != 42) return 3;
            j->le = le;
            if (readIfd(t, len, rd(t + 4, 4, le), le, &j->ifd[0])) return 3;
            uint32_t at;
            if ((at = pointer(j, 0, 0x8769))) readIfd(t, len, at, le, &j->ifd[1]);
            if ((at = pointer(j, 0, 0x8825))) readIfd(t, len, at, le, &j->ifd[2]);
            if ((at = pointer(j, 1, 0xA005))) readIfd(t, len, at, le, &j->ifd[3]);
            j->loaded = 1;
            return 0;
        }
        pos += 2 + seg;
    }
    return 2;
}

/* UTF-8 to UTF-16; a byte that is not part of a valid sequence is taken as Latin-1. */
static int utf8(const uint8_t *s, int n, jchar *out, int max) {
    int k = 0;
    for (int i = 0; i < n && k < max;) {
        uint32_t c = s[i];
        int extra = c < 0x80 ? 0 : c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : -1;
        int ok = extra >= 0 && i + extra < n;
        for (int x = 1; ok && x <= extra; x++) ok = (s[i + x] & 0xC0) == 0x80;
        if (!ok) {
            out[k++] = (jchar) c;
            i++;
            continue;
        }
        if (extra) {
            c &= 0x3F >> extra;
            for (int x = 1; x <= extra; x++) c = c << 6 | (s[i + x] & 0x3F);
        }
        i += extra + 1;
        if (c >= 0x10000) {
            if (k + 2 > max) break;
            c -= 0x10000;
            out[k++] = (jchar) (0xD800 | c >> 10);
            out[k++] = (jchar) (0xDC00 | (c & 0x3FF));
        } else {
            out[k++] = (jchar) c;
        }
    }
    return k;
}

/* Text up to the first NUL, without trailing spaces. */
static int ascii(const uint8_t *s, int n, jchar *out, int max) {
    int len = 0;
    while (len < n && s[len] != 0) len++;
    while (len > 0 && s[len - 1] == ' ') len--;
    return utf8(s, len, out, max);
}

static int printed(const char *s, jchar *out) {
    int k = 0;
    while (s[k] && k < TEXT_MAX) { out[k] = (jchar) (unsigned char) s[k]; k++; }
    return k;
}

/* The display string of a tag, as the app shows it; 0 when the tag is absent. */
static int text(Juno *j, int tag, jchar *out) {
    if (!j || !j->loaded) return 0;
    Ifd *exif = &j->ifd[1];
    Entry *e;
    char s[64];
    switch (tag) {
    case 0x0110: case 0x8298: case 0x013B:
        e = find(&j->ifd[0], tag);
        return e && e->type == 2 ? ascii(e->val, e->len, out, TEXT_MAX) : 0;
    case 0x80084:
        e = find(exif, 0xA434);
        return e && e->type == 2 ? ascii(e->val, e->len, out, TEXT_MAX) : 0;
    case 0x9003: {
        e = find(exif, tag);
        if (!e || e->type != 2) return 0;
        int n = ascii(e->val, e->len, out, TEXT_MAX);
        for (int i = 0, colons = 0; i < n && colons < 2; i++) if (out[i] == ':') { out[i] = '/'; colons++; }
        return n;
    }
    case 0x9286: {
        e = find(exif, tag);
        if (!e || e->len <= 8) return 0;
        const uint8_t *v = e->val + 8;
        int n = (int) e->len - 8;
        if (memcmp(e->val, "UNICODE\0", 8) != 0) return ascii(v, n, out, TEXT_MAX);
        int k = 0;
        for (int i = 0; i + 1 < n && k < TEXT_MAX; i += 2) out[k++] = (jchar) rd(v + i, 2, j->le);
        while (k > 0 && (out[k - 1] == 0 || out[k - 1] == ' ')) k--;
        return k;
    }
    case 0x920A: case 0x829D: case 0x829A: {
        e = find(exif, tag);
        if (!e || e->type != 5 || e->len < 8) return 0;
        uint32_t num = rd(e->val, 4, j->le), den = rd(e->val + 4, 4, j->le);
        if (den == 0 || num == 0) return 0;
        if (tag == 0x920A && num % den == 0) snprintf(s, sizeof s, "%umm", num / den);
        else if (tag == 0x920A) snprintf(s, sizeof s, "%.1fmm", (double) num / den);
        else if (tag == 0x829D) snprintf(s, sizeof s, "f/%.1f", (double) num / den);
        else if (num >= den && num % den == 0) snprintf(s, sizeof s, "%us", num / den);
        else if (num >= den) snprintf(s, sizeof s, "%.1fs", (double) num / den);
        else snprintf(s, sizeof s, "1/%us", (unsigned) (((uint64_t) den + num / 2) / num));
        return printed(s, out);
    }
    default:
        return 0;
    }
}

/* Sets a tag, replacing one that is there. */
static void put(Ifd *d, uint16_t tag, uint16_t type, uint32_t count, const uint8_t *val, uint32_t len) {
    Entry *e = find(d, tag);
    if (!e) {
        d->e = realloc(d->e, (d->n + 1) * sizeof(Entry));
        e = &d->e[d->n++];
        e->val = NULL;
    }
    free(e->val);
    e->tag = tag;
    e->type = type;
    e->count = count;
    e->len = len;
    e->val = malloc(len ? len : 1);
    memcpy(e->val, val, len);
}

static void drop(Ifd *d, int tag) {
    Entry *e = find(d, tag);
    if (!e) return;
    free(e->val);
    *e = d->e[--d->n];
}

static void putLong(Juno *j, Ifd *d, uint16_t tag, uint32_t v) {
    uint8_t b[4];
    wr(b, v, 4, j->le);
    put(d, tag, 4, 1, b, 4);
}

static int byTag(const void *a, const void *b) {
    return (int) ((const Entry *) a)->tag - (int) ((const Entry *) b)->tag;
}

static size_t ifdSize(Ifd *d) {
    size_t size = 2 + 12 * (size_t) d->n + 4;
    for (int i = 0; i < d->n; i++) if (d->e[i].len > 4) size += (d->e[i].len + 1) & ~1u;
    return size;
}

static void writeIfd(uint8_t *t, uint32_t off, Ifd *d, int le) {
    qsort(d->e, d->n, sizeof(Entry), byTag);
    wr(t + off, d->n, 2, le);
    uint32_t data = off + 2 + 12 * d->n + 4;
    for (int i = 0; i < d->n; i++) {
        Entry *e = &d->e[i];
        uint8_t *p = t + off + 2 + 12 * i;
        wr(p, e->tag, 2, le);
        wr(p + 2, e->type, 2, le);
        wr(p + 4, e->count, 4, le);
        if (e->len <= 4) {
            memcpy(p + 8, e->val, e->len);
        } else {
            wr(p + 8, data, 4, le);
            memcpy(t + data, e->val, e->len);
            data += (e->len + 1) & ~1u;
        }
    }
}

/* Width and height from the first SOF marker of a JPEG; 0 when there is none. */
static int jpegSize(const uint8_t *b, size_t n, uint32_t *w, uint32_t *h) {
    size_t pos = 2;
    while (pos + 4 <= n && b[pos] == 0xFF) {
        int m = b[pos + 1];
        size_t seg = rd(b + pos + 2, 2, 0);
        if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC && pos + 9 <= n) {
            *h = rd(b + pos + 5, 2, 0);
            *w = rd(b + pos + 7, 2, 0);
            return 1;
        }
        if (m == 0xDA) break;
        pos += 2 + seg;
    }
    return 0;
}

/* 0 when written; 1 nothing loaded or not a JPEG, 2 Exif block too large, 3 write failed. */
static int save(Juno *j, const char *path, const uint8_t *img, size_t n, const char *software) {
    uint32_t width, height;
    if (!j || !j->loaded || n < 4 || img[0] != 0xFF || img[1] != 0xD8 || !jpegSize(img, n, &width, &height)) return 1;
    put(&j->ifd[0], 0x0131, 2, (uint32_t) strlen(software) + 1, (const uint8_t *) software, (uint32_t) strlen(software) + 1);
    if (j->ifd[1].n > 0) {
        putLong(j, &j->ifd[1], 0xA002, width);
        putLong(j, &j->ifd[1], 0xA003, height);
    }
    /* Pointers first with a dummy value: they are inline, so the sizes below do not change. */
    static const int pointerTag[4] = {0, 0x8769, 0x8825, 0xA005};
    static const int owner[4] = {0, 0, 0, 1};
    for (int k = 1; k < 4; k++) {
        if (j->ifd[k].n > 0) putLong(j, &j->ifd[owner[k]], pointerTag[k], 0);
        else drop(&j->ifd[owner[k]], pointerTag[k]);
    }
    uint32_t at[4], end = 8;
    for (int k = 0; k < 4; k++) {
        at[k] = end;
        if (k == 0 || j->ifd[k].n > 0) end += (uint32_t) ifdSize(&j->ifd[k]);
    }
    if (end + 8 > 0xFFFF) return 2;
    for (int k = 1; k < 4; k++) if (j->ifd[k].n > 0) putLong(j, &j->ifd[owner[k]], pointerTag[k], at[k]);
    uint8_t *tiff = calloc(end, 1);
    tiff[0] = tiff[1] = j->le ? 'I' : 'M';
    wr(tiff + 2, 42, 2, j->le);
    wr(tiff + 4, 8, 4, j->le);
    for (int k = 0; k < 4; k++) if (k == 0 || j->ifd[k].n > 0) writeIfd(tiff, at[k], &j->ifd[k], j->le);

    FILE *f = fopen(path, "wb");
    int ok = f != NULL;
    if (ok) {
        uint8_t head[10] = {0xFF, 0xD8, 0xFF, 0xE1};
        wr(head + 4, end + 8, 2, 0);
        ok = fwrite(head, 1, 6, f) == 6 && fwrite("Exif\0\0", 1, 6, f) == 6 && fwrite(tiff, 1, end, f) == end;
        /* The new image's own APP0/APP1 are left out; everything from its other segments on is kept. */
        size_t pos = 2;
        while (ok && pos + 4 <= n && img[pos] == 0xFF && (img[pos + 1] == 0xE0 || img[pos + 1] == 0xE1)) pos += 2 + rd(img + pos + 2, 2, 0);
        ok = ok && pos <= n && fwrite(img + pos, 1, n - pos, f) == n - pos;
        ok = (fclose(f) == 0) && ok;
    }
    free(tiff);
    return ok ? 0 : 3;
}

static jfieldID handleField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeObjectPointer", "J");
}

static Juno *handle(JNIEnv *env, jobject self) {
    return (Juno *) (intptr_t) (*env)->GetLongField(env, self, handleField(env, self));
}

JNIEXPORT jlong JNICALL Java_jp_co_belvelia_juno_JunoClass_CreateJunoInfo(JNIEnv *env, jobject self) {
    Juno *j = calloc(1, sizeof(Juno));
    if (!j) return 1;
    (*env)->SetLongField(env, self, handleField(env, self), (jlong) (intptr_t) j);
    return 0;
}

JNIEXPORT void JNICALL Java_jp_co_belvelia_juno_JunoClass_Destroy(JNIEnv *env, jobject self) {
    Juno *j = handle(env, self);
    if (!j) return;
    clear(j);
    free(j);
    (*env)->SetLongField(env, self, handleField(env, self), 0);
}

JNIEXPORT jint JNICALL Java_jp_co_belvelia_juno_JunoClass_LoadTagFromMemory(JNIEnv *env, jobject self, jbyteArray data, jint length) {
    Juno *j = handle(env, self);
    if (!j || !data) return -1;
    jsize size = (*env)->GetArrayLength(env, data);
    if (length < 0 || length > size) length = size;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int result = load(j, (const uint8_t *) bytes, (size_t) length);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}

JNIEXPORT jint JNICALL Java_jp_co_belvelia_juno_JunoClass_GetTagValueStringLength(JNIEnv *env, jobject self, jint tag) {
    jchar out[TEXT_MAX];
    return text(handle(env, self), tag, out);
}

/* The caller sized the buffer to length chars; they are replaced by the text. */
JNIEXPORT jint JNICALL Java_jp_co_belvelia_juno_JunoClass_GetTagValueString(JNIEnv *env, jobject self, jint tag, jobject buffer, jint length) {
    jchar out[TEXT_MAX];
    int n = text(handle(env, self), tag, out);
    if (n == 0 || !buffer || length < 0) return 1;
    if (n > length) n = length;
    jstring value = (*env)->NewString(env, out, n);
    jmethodID replace = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, buffer), "replace", "(IILjava/lang/String;)Ljava/lang/StringBuffer;");
    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, buffer, replace, 0, length, value));
    return (*env)->ExceptionCheck(env) ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_belvelia_juno_JunoClass_SaveWithImage(JNIEnv *env, jobject self, jstring path, jbyteArray image, jint length, jstring software) {
    Juno *j = handle(env, self);
    if (!j || !path || !image || !software) return 1;
    jsize size = (*env)->GetArrayLength(env, image);
    if (length < 0 || length > size) length = size;
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    const char *soft = (*env)->GetStringUTFChars(env, software, NULL);
    jbyte *bytes = (*env)->GetByteArrayElements(env, image, NULL);
    int result = save(j, file, (const uint8_t *) bytes, (size_t) length, soft);
    (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, software, soft);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return result;
}
