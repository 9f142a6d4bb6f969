/*
 * Stand-in for libFTOTPMobileAlg.so, the native library of
 * com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg (the maker's library can't be had).
 * It does the real work with OpenSSL's libcrypto, and decodes the token data that
 * stubs/ActivationServer.java issues (the two are written as a pair):
 *   genOTP    HOTP (RFC 4226) for type 0, TOTP (RFC 6238) for types 1, 25 and the CR token's
 *             time code (2, 24); algorithm id 1 = SHA-1, 2 = SHA-256, 3 = SHA-512.
 *   genCROTP  OCRA (RFC 6287) over the suite, the challenge or transaction data and the time step.
 *   resolveOnlineACData / resolveOfflineQRCode / resolveAC fill FTTokenInfo, only for the device
 *             and the activation password the data was made for.
 * The seed reaches genOTP/genCROTP as the ASCII bytes of its Base64 text.
 *
 * Data formats (see ActivationServer.java):
 *   params   = type(2) otplen(2) algid(2) interval(5) validatetime(10) authnum(4), all decimal,
 *              then LL crsuite, LL signsuite, LL cvssuite (LL = 2-digit length)
 *   blob     = hex of IV(12) | AES-256-GCM ciphertext of the raw seed | tag(16),
 *              key = PBKDF2-HMAC-SHA256(accessCode "|" deviceId, salt serial, 1000, 32 bytes),
 *              additional data = serial "|" params
 *   online reply fields: 1 params, 2 blob, 3 serial
 *   offline QR = "OF" flag(0/1) type..authnum(25) LL serial LL deviceId LL crsuite LL signsuite
 *              LL cvssuite blob
 *   manual code (25 digits) = type otplen (interval/30-1) algid expiryDay(5) nonce(10) check(6);
 *              check = HOTP-style truncation to 6 digits of HMAC-SHA256(password,
 *              deviceId ":" serial ":" first 19 digits); seed = PBKDF2-HMAC-SHA256(password,
 *              serial ":" first 19 digits, 1000, 20/32/64 bytes by algid); validatetime =
 *              expiryDay * 86400; CR suites are the default ones (default_suite below).
 *
 * Build (pom.xml does it in the compile phase):
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libFTOTPMobileAlg.so stubs/ftotp_mobile_alg.c -lcrypto
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bn.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

#define MAX_FIELD 100

struct token {
    int type, otplen, algid, interval, validatetime, authnum;
    char crsuite[MAX_FIELD], signsuite[MAX_FIELD], cvssuite[MAX_FIELD];
};

static const EVP_MD *md_for_alg(int algid)
{
    switch (algid) {
    case 1: return EVP_sha1();
    case 2: return EVP_sha256();
    case 3: return EVP_sha512();
    default: return NULL;
    }
}

static const char *hash_name(int algid)
{
    return algid == 2 ? "SHA256" : algid == 3 ? "SHA512" : "SHA1";
}

/* Base64 text -> bytes; returns the length or -1. */
static int b64_decode(const char *in, int len, unsigned char *out)
{
    int n, pad = 0;
    if (len % 4 != 0)
        return -1;
    if (len == 0)
        return 0;
    n = EVP_DecodeBlock(out, (const unsigned char *) in, len);
    if (n < 0)
        return -1;
    if (in[len - 1] == '=') pad++;
    if (in[len - 2] == '=') pad++;
    return n - pad;
}

static int hex_decode(const char *in, int len, unsigned char *out)
{
    int i;
    if (len % 2 != 0)
        return -1;
    for (i = 0; i < len / 2; i++) {
        unsigned int b;
        if (sscanf(in + 2 * i, "%2x", &b) != 1)
            return -1;
        out[i] = (unsigned char) b;
    }
    return len / 2;
}

/* RFC 4226 dynamic truncation of an HMAC value to digits decimal digits. */
static void truncate_code(const unsigned char *mac, unsigned int maclen, int digits, char *out)
{
    int off = mac[maclen - 1] & 0x0f;
    unsigned long long bin = ((unsigned long long) (mac[off] & 0x7f) << 24) | (mac[off + 1] << 16)
            | (mac[off + 2] << 8) | mac[off + 3];
    unsigned long long mod = 1;
    int i;
    for (i = 0; i < digits; i++)
        mod *= 10;
    sprintf(out, "%0*llu", digits, bin % mod);
}

static int hmac_code(const EVP_MD *md, const unsigned char *key, int keylen,
        const unsigned char *msg, size_t msglen, int digits, char *out)
{
    unsigned char mac[EVP_MAX_MD_SIZE];
    unsigned int maclen = 0;
    static const unsigned char empty = 0;
    if (HMAC(md, keylen ? key : &empty, keylen, msg, msglen, mac, &maclen) == NULL)
        return -1;
    truncate_code(mac, maclen, digits, out);
    return 0;
}

static void put_be64(unsigned char *p, unsigned long long v)
{
    int i;
    for (i = 7; i >= 0; i--) {
        p[i] = (unsigned char) v;
        v >>= 8;
    }
}

/* The seed as the Java side hands it over: the bytes of its Base64 text. */
static int seed_from_java(JNIEnv *env, jbyteArray arr, unsigned char *seed, int max)
{
    jsize len;
    char *text;
    int n;
    if (arr == NULL)
        return -1;
    len = (*env)->GetArrayLength(env, arr);
    if (len / 4 * 3 > max)
        return -1;
    text = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, len, (jbyte *) text);
    n = b64_decode(text, len, seed);
    free(text);
    return n;
}

static char *utf(JNIEnv *env, jstring s)
{
    const char *c;
    char *copy;
    if (s == NULL)
        return strdup("");
    c = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

JNIEXPORT jstring JNICALL Java_com_zenlevex_otp_alg_mobilealg_FTOTPMobileAlg_genOTP(JNIEnv *env,
        jobject self, jint algid, jint type, jbyteArray seedText, jint otplen, jint now, jint t0,
        jint interval, jint counter)
{
    unsigned char seed[512], msg[8];
    char code[16] = "";
    const EVP_MD *md = md_for_alg(algid);
    int seedlen = seed_from_java(env, seedText, seed, sizeof seed);
    long long step;

    if (md == NULL || seedlen < 0 || otplen < 1 || otplen > 10)
        return (*env)->NewStringUTF(env, "");
    if (type == 0) {
        step = (unsigned int) counter;
    } else if (type == 1 || type == 25 || type == 2 || type == 24) {
        if (interval <= 0 || now < t0)
            return (*env)->NewStringUTF(env, "");
        step = ((long long) now - t0) / interval;
    } else {
        return (*env)->NewStringUTF(env, "");
    }
    put_be64(msg, (unsigned long long) step);
    hmac_code(md, seed, seedlen, msg, sizeof msg, otplen, code);
    return (*env)->NewStringUTF(env, code);
}

/* Seconds of an OCRA time-step spec such as 30S, 1M, 1H; 0 if not valid. */
static long time_step(const char *spec)
{
    char *end;
    long n = strtol(spec, &end, 10);
    if (n <= 0 || end[0] == '\0' || end[1] != '\0')
        return 0;
    return end[0] == 'S' ? n : end[0] == 'M' ? n * 60 : end[0] == 'H' ? n * 3600 : 0;
}

/* OCRA (RFC 6287) with the C, Q and T data inputs; returns 0 and the code in out. */
static int ocra(const char *suite, const unsigned char *key, int keylen, const char *question,
        long long now, char *out)
{
    char copy[MAX_FIELD], *function, *input, *item, *save;
    const EVP_MD *md;
    int digits, has_c = 0, has_t = 0;
    char qtype = 0;
    long step = 0;
    unsigned char msg[MAX_FIELD + 1 + 8 + 128 + 8];
    size_t pos, qlen = strlen(question);

    if (strlen(suite) >= sizeof copy)
        return -1;
    strcpy(copy, suite);
    if (strtok_r(copy, ":", &save) == NULL || (function = strtok_r(NULL, ":", &save)) == NULL
            || (input = strtok_r(NULL, ":", &save)) == NULL)
        return -1;
    if (strncmp(function, "HOTP-SHA1-", 10) == 0) {
        md = EVP_sha1();
        digits = atoi(function + 10);
    } else if (strncmp(function, "HOTP-SHA256-", 12) == 0) {
        md = EVP_sha256();
        digits = atoi(function + 12);
    } else if (strncmp(function, "HOTP-SHA512-", 12) == 0) {
        md = EVP_sha512();
        digits = atoi(function + 12);
    } else {
        return -1;
    }
    if (digits < 4 || digits > 10)
        return -1;
    for (item = strtok_r(input, "-", &save); item != NULL; item = strtok_r(NULL, "-", &save)) {
        if (strcmp(item, "C") == 0)
            has_c = 1;
        else if (item[0] == 'Q' && (item[1] == 'N' || item[1] == 'A' || item[1] == 'H'))
            qtype = item[1];
        else if (item[0] == 'T' && (step = time_step(item + 1)) > 0)
            has_t = 1;
        else
            return -1; /* P (PIN hash) and S (session) have no value to take here */
    }
    if (qtype == 0)
        return -1;

    pos = strlen(suite);
    memcpy(msg, suite, pos);
    msg[pos++] = 0;
    if (has_c) {
        put_be64(msg + pos, 0); /* the callers keep no OCRA counter */
        pos += 8;
    }
    memset(msg + pos, 0, 128);
    if (qtype == 'A') {
        if (qlen > 128)
            return -1;
        memcpy(msg + pos, question, qlen);
    } else {
        char hex[260];
        int n;
        if (qtype == 'N') {
            BIGNUM *bn = NULL;
            char *h;
            if (qlen == 0 || strspn(question, "0123456789") != qlen || BN_dec2bn(&bn, question) == 0)
                return -1;
            h = BN_bn2hex(bn);
            /* the number in hex without a leading zero, as RFC 6287's reference code writes it */
            snprintf(hex, sizeof hex, "%s", (h[0] == '0' && h[1] != '\0') ? h + 1 : h);
            OPENSSL_free(h);
            BN_free(bn);
        } else {
            snprintf(hex, sizeof hex, "%s", question);
        }
        n = strlen(hex);
        if (n > 256)
            return -1;
        if (n % 2 == 1)
            hex[n++] = '0', hex[n] = '\0';
        if (hex_decode(hex, n, msg + pos) < 0)
            return -1;
    }
    pos += 128;
    if (has_t) {
        put_be64(msg + pos, (unsigned long long) (now / step));
        pos += 8;
    }
    return hmac_code(md, key, keylen, msg, pos, digits, out);
}

JNIEXPORT jstring JNICALL Java_com_zenlevex_otp_alg_mobilealg_FTOTPMobileAlg_genCROTP(JNIEnv *env,
        jobject self, jbyteArray seedText, jint now, jstring suite, jstring data)
{
    unsigned char seed[512];
    char code[16] = "";
    char *s = utf(env, suite), *q = utf(env, data);
    int seedlen = seed_from_java(env, seedText, seed, sizeof seed);
    if (seedlen < 0 || ocra(s, seed, seedlen, q, now, code) != 0)
        code[0] = '\0';
    free(s);
    free(q);
    return (*env)->NewStringUTF(env, code);
}

/* Reads a 2-digit length and that many characters; returns the chars used or -1. */
static int read_field(const char *p, size_t avail, char *out)
{
    int n;
    if (avail < 2 || p[0] < '0' || p[0] > '9' || p[1] < '0' || p[1] > '9')
        return -1;
    n = (p[0] - '0') * 10 + (p[1] - '0');
    if ((size_t) n + 2 > avail || n >= MAX_FIELD)
        return -1;
    memcpy(out, p + 2, n);
    out[n] = '\0';
    return n + 2;
}

static int read_num(const char *p, int width)
{
    int i, v = 0;
    for (i = 0; i < width; i++) {
        if (p[i] < '0' || p[i] > '9')
            return -1;
        v = v * 10 + (p[i] - '0');
    }
    return v;
}

/* The 25 fixed digits of the params text. */
static int parse_fixed(const char *p, size_t avail, struct token *t)
{
    if (avail < 25)
        return -1;
    t->type = read_num(p, 2);
    t->otplen = read_num(p + 2, 2);
    t->algid = read_num(p + 4, 2);
    t->interval = read_num(p + 6, 5);
    t->validatetime = read_num(p + 11, 10);
    t->authnum = read_num(p + 21, 4);
    if (t->type < 0 || t->otplen < 0 || t->algid < 0 || t->interval < 0 || t->validatetime < 0
            || t->authnum < 0)
        return -1;
    return 25;
}

/* The three suite fields; returns the chars used or -1. */
static int parse_suites(const char *p, size_t avail, struct token *t)
{
    int a, b, c;
    if ((a = read_field(p, avail, t->crsuite)) < 0
            || (b = read_field(p + a, avail - a, t->signsuite)) < 0
            || (c = read_field(p + a + b, avail - a - b, t->cvssuite)) < 0)
        return -1;
    return a + b + c;
}

/* Decrypts the hex blob for this access code and device; returns the seed length or -1. */
static int open_blob(const char *blob, size_t bloblen, const char *access, const char *device,
        const char *serial, const char *params, size_t paramslen, unsigned char *seed)
{
    unsigned char raw[1024], key[32];
    char *pass, *aad;
    int rawlen, len = 0, fin = 0, ok;
    EVP_CIPHER_CTX *ctx;

    if (bloblen > 2 * sizeof raw || (rawlen = hex_decode(blob, bloblen, raw)) < 12 + 16)
        return -1;
    pass = malloc(strlen(access) + strlen(device) + 2);
    sprintf(pass, "%s|%s", access, device);
    ok = PKCS5_PBKDF2_HMAC(pass, strlen(pass), (const unsigned char *) serial, strlen(serial), 1000,
            EVP_sha256(), sizeof key, key);
    free(pass);
    if (!ok)
        return -1;
    aad = malloc(strlen(serial) + paramslen + 2);
    sprintf(aad, "%s|", serial);
    memcpy(aad + strlen(serial) + 1, params, paramslen);

    ctx = EVP_CIPHER_CTX_new();
    ok = EVP_DecryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL)
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, 12, NULL)
            && EVP_DecryptInit_ex(ctx, NULL, NULL, key, raw)
            && EVP_DecryptUpdate(ctx, NULL, &len, (unsigned char *) aad, strlen(serial) + 1 + paramslen)
            && EVP_DecryptUpdate(ctx, seed, &len, raw + 12, rawlen - 12 - 16)
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, 16, raw + rawlen - 16)
            && EVP_DecryptFinal_ex(ctx, seed + len, &fin) > 0;
    EVP_CIPHER_CTX_free(ctx);
    free(aad);
    return ok ? len + fin : -1;
}

static void set_int(JNIEnv *env, jobject info, const char *setter, int value)
{
    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, cls, setter, "(I)V"), value);
}

static void set_str(JNIEnv *env, jobject info, const char *setter, const char *value)
{
    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info,
            (*env)->GetMethodID(env, cls, setter, "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, value));
}

static void fill_info(JNIEnv *env, jobject info, const char *serial, const struct token *t,
        const unsigned char *seed, int seedlen)
{
    char pubkey[1024];
    EVP_EncodeBlock((unsigned char *) pubkey, seed, seedlen);
    set_str(env, info, "setSn", serial);
    set_int(env, info, "setAlgid", t->algid);
    set_int(env, info, "setType", t->type);
    set_int(env, info, "setOtplen", t->otplen);
    set_int(env, info, "setInterval", t->interval);
    set_int(env, info, "setAuthnum", t->authnum);
    set_int(env, info, "setValidatetime", t->validatetime);
    set_str(env, info, "setPubkey", pubkey);
    set_str(env, info, "setCrsuite", t->crsuite);
    set_str(env, info, "setSignsuite", t->signsuite);
    set_str(env, info, "setCvssuite", t->cvssuite);
}

/* (reply field 1 = params, field 2 = blob, field 3 = serial, access code or "", device id) */
JNIEXPORT jint JNICALL Java_com_zenlevex_otp_alg_mobilealg_FTOTPMobileAlg_resolveOnlineACData(
        JNIEnv *env, jobject self, jstring jparams, jstring jblob, jstring jserial, jstring jaccess,
        jstring jdevice, jobject info)
{
    char *params = utf(env, jparams), *blob = utf(env, jblob), *serial = utf(env, jserial);
    char *access = utf(env, jaccess), *device = utf(env, jdevice);
    unsigned char seed[512];
    struct token t;
    int used, seedlen = -1;
    size_t plen = strlen(params);

    if ((used = parse_fixed(params, plen, &t)) > 0 && parse_suites(params + used, plen - used, &t) > 0)
        seedlen = open_blob(blob, strlen(blob), access, device, serial, params, plen, seed);
    if (seedlen >= 0)
        fill_info(env, info, serial, &t, seed, seedlen);
    free(params);
    free(blob);
    free(serial);
    free(access);
    free(device);
    return seedlen >= 0 ? 0 : 1;
}

/* (QR text, access code or "", device id) */
JNIEXPORT jint JNICALL Java_com_zenlevex_otp_alg_mobilealg_FTOTPMobileAlg_resolveOfflineQRCode(
        JNIEnv *env, jobject self, jstring jqr, jstring jaccess, jstring jdevice, jobject info)
{
    char *qr = utf(env, jqr), *access = utf(env, jaccess), *device = utf(env, jdevice);
    char serial[MAX_FIELD], udid[MAX_FIELD], params[25 + 3 * (MAX_FIELD + 2)];
    unsigned char seed[512];
    struct token t;
    size_t len = strlen(qr), pos = 28;
    int n, s, seedlen = -1;

    if (len > 28 && strncmp(qr, "OF", 2) == 0 && parse_fixed(qr + 3, 25, &t) == 25
            && (n = read_field(qr + pos, len - pos, serial)) > 0 && (pos += n)
            && (n = read_field(qr + pos, len - pos, udid)) > 0 && (pos += n)
            && strcmp(udid, device) == 0
            && (s = parse_suites(qr + pos, len - pos, &t)) > 0) {
        memcpy(params, qr + 3, 25);
        memcpy(params + 25, qr + pos, s);
        seedlen = open_blob(qr + pos + s, len - pos - s, access, device, serial, params, 25 + s, seed);
    }
    if (seedlen >= 0)
        fill_info(env, info, serial, &t, seed, seedlen);
    free(qr);
    free(access);
    free(device);
    return seedlen >= 0 ? 0 : 1;
}

/* The CR suites a token gets unless its issuer names others. */
static void default_suite(char *out, int algid, int otplen, int interval, const char *question)
{
    if (interval % 60 == 0)
        sprintf(out, "OCRA-1:HOTP-%s-%d:%s-T%dM", hash_name(algid), otplen, question, interval / 60);
    else
        sprintf(out, "OCRA-1:HOTP-%s-%d:%s-T%dS", hash_name(algid), otplen, question, interval);
}

/* (25-digit code, activation password, serial, device id); -1 unless it is for them */
JNIEXPORT jint JNICALL Java_com_zenlevex_otp_alg_mobilealg_FTOTPMobileAlg_resolveAC(JNIEnv *env,
        jobject self, jstring jcode, jstring jpassword, jstring jserial, jstring jdevice,
        jobject info)
{
    char *code = utf(env, jcode), *password = utf(env, jpassword), *serial = utf(env, jserial);
    char *device = utf(env, jdevice), *msg, check[8];
    unsigned char seed[64], salt[MAX_FIELD + 21];
    struct token t;
    int seedlen = -1, day;

    memset(&t, 0, sizeof t);
    if (strlen(code) == 25 && strspn(code, "0123456789") == 25 && strlen(serial) < MAX_FIELD) {
        t.type = code[0] - '0';
        t.otplen = code[1] - '0';
        t.interval = (code[2] - '0' + 1) * 30;
        t.algid = code[3] - '0';
        day = read_num(code + 4, 5);
        msg = malloc(strlen(device) + strlen(serial) + 22);
        sprintf(msg, "%s:%s:%.19s", device, serial, code);
        hmac_code(EVP_sha256(), (unsigned char *) password, strlen(password),
                (unsigned char *) msg, strlen(msg), 6, check);
        free(msg);
        if (t.type <= 2 && t.otplen >= 4 && md_for_alg(t.algid) != NULL
                && strcmp(check, code + 19) == 0) {
            seedlen = t.algid == 1 ? 20 : t.algid == 2 ? 32 : 64;
            sprintf((char *) salt, "%s:%.19s", serial, code);
            PKCS5_PBKDF2_HMAC(password, strlen(password), salt, strlen((char *) salt), 1000,
                    EVP_sha256(), seedlen, seed);
            t.validatetime = day * 86400;
            if (t.type == 2) {
                default_suite(t.crsuite, t.algid, t.otplen, t.interval, "QA08");
                default_suite(t.signsuite, t.algid, t.otplen, t.interval, "QA64");
            }
            fill_info(env, info, serial, &t, seed, seedlen);
        }
    }
    free(code);
    free(password);
    free(serial);
    free(device);
    return seedlen >= 0 ? 0 : -1;
}
