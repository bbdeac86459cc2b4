/*
 * libprirono: the JNI natives of the Unix path (CMisc, UnixSetup, MiscApi, Sysvipc, ClientVersion2).
 *
 * Errors are thrown as prirono.p.cjava.noobfs.NativeIOException(errno, strerror) for system calls
 * declared with IOException, and as NativeError(code, message) for misuse and out-of-memory.
 * Messages worth logging go to CallBack.log(msg, level, source, tag).
 */
#define _XOPEN_SOURCE 700 /* nftw */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <limits.h>
#include <signal.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/ipc.h>
#include <sys/msg.h>
#include <sys/stat.h>
#include <sys/utsname.h>

/* ---- ids looked up once (UnixSetup.init) -------------------------------------------------- */

static jclass callBackClass, errorClass, ioExceptionClass;
static jmethodID callBackLog, errorNew, ioExceptionNew;

static void setup(JNIEnv *env)
{
    jclass c;
    if (ioExceptionClass)
        return;
    if (!(c = (*env)->FindClass(env, "prirono/p/cjava/noobfs/CallBack")))
        return;
    callBackLog = (*env)->GetStaticMethodID(env, c, "log", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;)V");
    callBackClass = (*env)->NewGlobalRef(env, c);
    if (!(c = (*env)->FindClass(env, "prirono/p/cjava/noobfs/NativeError")))
        return;
    errorNew = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
    errorClass = (*env)->NewGlobalRef(env, c);
    if (!(c = (*env)->FindClass(env, "prirono/p/cjava/noobfs/NativeIOException")))
        return;
    ioExceptionNew = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
    ioExceptionClass = (*env)->NewGlobalRef(env, c);
}

/* Throws NativeIOException (io != 0) or NativeError with the given code. */
static void throwNative(JNIEnv *env, int io, int code, const char *msg)
{
    jstring s;
    jobject e;
    setup(env);
    if ((*env)->ExceptionCheck(env) || !(s = (*env)->NewStringUTF(env, msg)))
        return;
    e = (*env)->NewObject(env, io ? ioExceptionClass : errorClass, io ? ioExceptionNew : errorNew, code, s);
    if (e)
        (*env)->Throw(env, e);
}

/* Logs through CallBack.log at the given level (5 error, 10 warning, 15 info); never throws. */
static void nativeLog(JNIEnv *env, int level, const char *fmt, ...)
{
    char buf[PATH_MAX + 256];
    va_list ap;
    jstring msg, tag;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    setup(env);
    if ((*env)->ExceptionCheck(env))
        return;
    msg = (*env)->NewStringUTF(env, buf);
    tag = (*env)->NewStringUTF(env, "native");
    if (msg && tag)
        (*env)->CallStaticVoidMethod(env, callBackClass, callBackLog, msg, level, NULL, tag);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
}

static const char *platformName(void)
{
    static char name[2 * sizeof ((struct utsname *)0)->sysname + 2];
    struct utsname u;
    char *p;
    const char *cpu;
    uname(&u);
#if defined(__x86_64__)
    cpu = "amd64";
#elif defined(__i386__)
    cpu = "i386";
#elif defined(__aarch64__)
    cpu = "aarch64";
#elif defined(__arm__)
    cpu = "arm";
#else
    cpu = u.machine;
#endif
    snprintf(name, sizeof name, "%s_%s", u.sysname, cpu);
    for (p = name; *p; p++)
        if (*p >= 'A' && *p <= 'Z')
            *p += 'a' - 'A';
    return name;
}

JNIEXPORT void JNICALL Java_prirono_p_unix_cjava_UnixSetup_init(JNIEnv *env, jclass cls)
{
    setup(env);
    nativeLog(env, 15, "libprirono ready on %s", platformName());
}

/* ---- prirono.p.cjava.CMisc ------------------------------------------------------------------ */

JNIEXPORT jstring JNICALL Java_prirono_p_cjava_CMisc_getPlatformName(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, platformName());
}

JNIEXPORT jstring JNICALL Java_prirono_p_cjava_CMisc_getEnv(JNIEnv *env, jclass cls, jstring name)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL), *v;
    if (!n)
        return NULL;
    v = getenv(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return v ? (*env)->NewStringUTF(env, v) : NULL;
}

/* ---- prirono.p.unix.cjava.MiscApi ----------------------------------------------------------- */

/* Replaces the process image with path (argv = args). A descriptor that is not kept is pointed
 * at /dev/null. Returns only when exec failed, by throwing NativeIOException. */
JNIEXPORT void JNICALL Java_prirono_p_unix_cjava_MiscApi_execv(JNIEnv *env, jclass cls, jstring path,
        jobjectArray args, jboolean dupStdin, jboolean dupStdout)
{
    jsize i, n = (*env)->GetArrayLength(env, args);
    char **argv = calloc(n + 1, sizeof *argv);
    const char *p;
    sigset_t none, old;
    int err, fd;
    for (i = 0; argv && i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, args, i);
        const char *u = (*env)->GetStringUTFChars(env, s, NULL);
        if (!u)
            return;
        argv[i] = strdup(u);
        (*env)->ReleaseStringUTFChars(env, s, u);
    }
    if (!argv || !(p = (*env)->GetStringUTFChars(env, path, NULL))) {
        free(argv);
        return;
    }
    if ((!dupStdin || !dupStdout) && (fd = open("/dev/null", O_RDWR)) >= 0) {
        if (!dupStdin)
            dup2(fd, 0);
        if (!dupStdout)
            dup2(fd, 1);
        if (fd > 2)
            close(fd);
    }
    /* the new image starts with no blocked signals, whatever this JVM thread had blocked */
    sigemptyset(&none);
    pthread_sigmask(SIG_SETMASK, &none, &old);
    execv(p, argv);
    err = errno;
    pthread_sigmask(SIG_SETMASK, &old, NULL);
    (*env)->ReleaseStringUTFChars(env, path, p);
    for (i = 0; i < n; i++)
        free(argv[i]);
    free(argv);
    throwNative(env, 1, err, strerror(err));
}

JNIEXPORT jlong JNICALL Java_prirono_p_unix_cjava_MiscApi_getpid(JNIEnv *env, jclass cls)
{
    return getpid();
}

/* ---- prirono.p.unix.cjava.Sysvipc ----------------------------------------------------------- */

JNIEXPORT void JNICALL Java_prirono_p_unix_cjava_Sysvipc_getConstants(JNIEnv *env, jclass cls, jintArray out)
{
    jint flags[3] = { IPC_CREAT, IPC_EXCL, IPC_NOWAIT };
    (*env)->SetIntArrayRegion(env, out, 0, 3, flags);
}

JNIEXPORT jlong JNICALL Java_prirono_p_unix_cjava_Sysvipc_ftok(JNIEnv *env, jclass cls, jstring path, jint id)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    key_t key;
    int err;
    if (!p)
        return -1;
    key = ftok(p, id);
    err = errno;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (key == (key_t)-1)
        throwNative(env, 1, err, strerror(err));
    return key;
}

JNIEXPORT jint JNICALL Java_prirono_p_unix_cjava_Sysvipc_msgget(JNIEnv *env, jclass cls, jlong key, jint flags)
{
    int q = msgget((key_t)key, flags);
    if (q < 0)
        throwNative(env, 1, errno, strerror(errno));
    return q;
}

/* Receives one message of type typeBuf[0] (0 = any) and returns its text. With size 0 the buffer
 * starts at 8 KiB and doubles while the waiting message is bigger (it stays queued meanwhile). */
JNIEXPORT jbyteArray JNICALL Java_prirono_p_unix_cjava_Sysvipc_msgrcv(JNIEnv *env, jclass cls, jint q,
        jlongArray typeBuf, jlong size, jint flags)
{
    jlong type = 0;
    size_t n = size > 0 ? (size_t)size : 8192;
    struct { long mtype; char mtext[1]; } *buf;
    ssize_t got;
    jbyteArray text;
    (*env)->GetLongArrayRegion(env, typeBuf, 0, 1, &type);
    for (;;) {
        if (!(buf = malloc(sizeof *buf + n))) {
            throwNative(env, 0, ENOMEM, "out of memory");
            return NULL;
        }
        got = msgrcv(q, buf, n, (long)type, flags);
        if (got >= 0)
            break;
        free(buf);
        if (errno == E2BIG && size <= 0)
            n *= 2;
        else if (errno != EINTR) {
            throwNative(env, 1, errno, strerror(errno));
            return NULL;
        }
    }
    if ((text = (*env)->NewByteArray(env, (jsize)got)))
        (*env)->SetByteArrayRegion(env, text, 0, (jsize)got, (jbyte *)buf->mtext);
    free(buf);
    return text;
}

/* ---- prirono.p.cjava.noobfs.ClientVersion2 --------------------------------------------------
 *
 * A version is 1 to 4 levels (product / native launcher / updater / client) of 3 fields each
 * (name, version, tag). Field f of level l (from 0) is index 3*l+f, the bit of a selection mask.
 * An empty field is unspecified: it matches anything. Fields past the length are empty.
 * Text form (safe in file names and in a command line): levels joined by '_', the fields of a
 * level by '-', trailing empty fields left out ("prirono-1_launcher-2.0_updater-3.1_client-4.5.2-beta";
 * select(0x49|1536) of it prints "prirono_launcher_updater_client-4.5.2"). A name starts with a
 * letter, a version with a digit; all three are made of letters, digits, '.' and '+'.
 * The program of a version of length n lives in
 *   <cwd>/<name 1>/.../<name n>/<version n>[-<tag n>]
 * Its executable is the first file (by name) in that directory with the owner's execute bit.
 */

#define LEVELS 4
#define FIELD 64
#define PATHLEN (PATH_MAX + 8 * FIELD)
typedef struct {
    int n;
    char f[3 * LEVELS][FIELD];
} version;

/* whether field i takes part in matching */
#define SIGNIFICANT(v, i) ((i) < 3 * (v)->n && (v)->f[i][0])

static version *peer(JNIEnv *env, jobject o)
{
    static jfieldID id;
    if (!id)
        id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "peer", "J");
    return (version *)(intptr_t)(*env)->GetLongField(env, o, id);
}

/* A new ClientVersion2 (through its Java constructor) holding a copy of v. */
static jobject newVersion(JNIEnv *env, jobject like, const version *v)
{
    jclass c = (*env)->GetObjectClass(env, like);
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    if (o)
        *peer(env, o) = *v;
    return o;
}

static int isDigit(int c) { return c >= '0' && c <= '9'; }
static int isAlpha(int c) { return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'); }

/* Field k of a level: 0 name (letter first), 1 version (digit first), 2 tag; may be empty. */
static int validField(const char *s, int k)
{
    if (*s && ((k == 0 && !isAlpha(*s)) || (k == 1 && !isDigit(*s))))
        return 0;
    for (; *s; s++)
        if (!isAlpha(*s) && !isDigit(*s) && *s != '.' && *s != '+')
            return 0;
    return 1;
}

static int parse(version *v, const char *s)
{
    version t;
    memset(&t, 0, sizeof t);
    if (!*s)
        return 0;
    for (;;) {
        int k;
        if (t.n == LEVELS)
            return 0;
        for (k = 0;; k++) {
            size_t len = strcspn(s, "-_");
            int i = 3 * t.n + k;
            if (k == 3 || len >= FIELD)
                return 0;
            memcpy(t.f[i], s, len);
            if (!validField(t.f[i], k))
                return 0;
            s += len;
            if (*s != '-')
                break;
            s++;
        }
        t.n++;
        if (!*s)
            break;
        s++;
    }
    *v = t;
    return 1;
}

static void format(const version *v, char *out)
{
    int l, k;
    for (*out = 0, l = 0; l < v->n; l++) {
        int last = 2;
        while (last > 0 && !v->f[3 * l + last][0])
            last--;
        if (l)
            strcat(out, "_");
        for (k = 0; k <= last; k++) {
            if (k)
                strcat(out, "-");
            strcat(out, v->f[3 * l + k]);
        }
    }
}

/* Truncates or extends v to n levels; new fields are empty. */
static void resize(version *v, int n)
{
    int i;
    for (i = 3 * n; i < 3 * LEVELS; i++)
        v->f[i][0] = 0;
    v->n = n;
}

static void selectFields(version *v, unsigned mask)
{
    int i;
    for (i = 0; i < 3 * v->n; i++)
        if (!(mask >> i & 1))
            v->f[i][0] = 0;
}

/* <cwd>/<name 1>/.../<name n> */
static void namesPath(const version *v, int n, char *out)
{
    int l;
    if (!getcwd(out, PATH_MAX))
        strcpy(out, ".");
    for (l = 0; l < n; l++) {
        strcat(out, "/");
        strcat(out, v->f[3 * l]);
    }
}

/* Directory name of a program version: "<version>" or "<version>-<tag>". */
static void versionDir(const char *ver, const char *tag, char *out)
{
    sprintf(out, "%s%s%s", ver, *tag ? "-" : "", tag);
}

/* Splits a program directory name; 0 when it is none. */
static int splitVersionDir(const char *name, char *ver, char *tag)
{
    size_t len = strcspn(name, "-");
    if (!isDigit(*name) || len >= FIELD || strlen(name + len) > FIELD)
        return 0;
    memcpy(ver, name, len);
    ver[len] = 0;
    strcpy(tag, name[len] ? name + len + 1 : "");
    return validField(ver, 1) && validField(tag, 2);
}

static int isDir(const char *dir, const char *name)
{
    char p[PATHLEN];
    struct stat st;
    snprintf(p, sizeof p, "%s/%s", dir, name);
    return stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

/* Version order: digit runs compare as numbers, everything else by character. */
static int compareVersions(const char *a, const char *b)
{
    while (*a && *b) {
        if (isDigit(*a) && isDigit(*b)) {
            size_t la, lb;
            int c;
            while (*a == '0')
                a++;
            while (*b == '0')
                b++;
            la = strspn(a, "0123456789");
            lb = strspn(b, "0123456789");
            if (la != lb)
                return la < lb ? -1 : 1;
            if ((c = strncmp(a, b, la)))
                return c;
            a += la;
            b += lb;
        } else if (*a != *b)
            return (unsigned char)*a - (unsigned char)*b;
        else
            a++, b++;
    }
    return (*a != 0) - (*b != 0);
}

/* Whether some program is installed `depth` name levels below the names path dir. */
static int hasProgramBelow(const char *dir, int depth)
{
    DIR *d = opendir(dir);
    struct dirent *e;
    int found = 0;
    char ver[FIELD], tag[FIELD], sub[PATHLEN];
    while (d && !found && (e = readdir(d))) {
        if (depth == 0)
            found = splitVersionDir(e->d_name, ver, tag) && isDir(dir, e->d_name);
        else if (isAlpha(e->d_name[0]) && isDir(dir, e->d_name)) {
            snprintf(sub, sizeof sub, "%s/%s", dir, e->d_name);
            found = hasProgramBelow(sub, depth - 1);
        }
    }
    if (d)
        closedir(d);
    return found;
}

typedef struct {
    const version *pattern;
    int level, limit, found;
    version cur, best;
    char dir[PATHLEN];
} search;

/* Walks the names of level l (0-based) under dir, then the program directories of the last level. */
static void searchLevel(search *s, const char *dir, int l)
{
    DIR *d = opendir(dir);
    struct dirent *e;
    char sub[PATHLEN], ver[FIELD], tag[FIELD];
    int last = l == s->level - 1;
    while (d && (e = readdir(d))) {
        const char *name = e->d_name;
        if (!isAlpha(*name) || strlen(name) >= FIELD || !validField(name, 0)
                || (SIGNIFICANT(s->pattern, 3 * l) && strcmp(name, s->pattern->f[3 * l]))
                || !isDir(dir, name))
            continue;
        snprintf(sub, sizeof sub, "%s/%s", dir, name);
        strcpy(s->cur.f[3 * l], name);
        if (!last) {
            searchLevel(s, sub, l + 1);
            continue;
        }
        if (s->limit > s->level && !hasProgramBelow(sub, s->limit - s->level))
            continue;
        {
            DIR *vd = opendir(sub);
            struct dirent *ve;
            while (vd && (ve = readdir(vd))) {
                int c;
                if (!splitVersionDir(ve->d_name, ver, tag) || !isDir(sub, ve->d_name)
                        || (SIGNIFICANT(s->pattern, 3 * l + 1) && strcmp(ver, s->pattern->f[3 * l + 1]))
                        || (SIGNIFICANT(s->pattern, 3 * l + 2) && strcmp(tag, s->pattern->f[3 * l + 2])))
                    continue;
                c = s->found ? compareVersions(ver, s->best.f[3 * l + 1]) : 1;
                if (c > 0 || (c == 0 && strcmp(tag, s->best.f[3 * l + 2]) > 0)) {
                    s->found = 1;
                    s->best = s->cur;
                    strcpy(s->best.f[3 * l + 1], ver);
                    strcpy(s->best.f[3 * l + 2], tag);
                    snprintf(s->dir, sizeof s->dir, "%s/%s", sub, ve->d_name);
                }
            }
            if (vd)
                closedir(vd);
        }
    }
    if (d)
        closedir(d);
}

/* The first file of dir, by name, that its owner may execute; NULL when there is none. */
static jstring executableIn(JNIEnv *env, const char *dir)
{
    DIR *d = opendir(dir);
    struct dirent *e;
    struct stat st;
    char p[PATHLEN], best[NAME_MAX + 1] = "";
    while (d && (e = readdir(d))) {
        snprintf(p, sizeof p, "%s/%s", dir, e->d_name);
        if (stat(p, &st) == 0 && S_ISREG(st.st_mode) && (st.st_mode & S_IXUSR)
                && (!*best || strcmp(e->d_name, best) < 0))
            strcpy(best, e->d_name);
    }
    if (d)
        closedir(d);
    return *best ? (*env)->NewStringUTF(env, best) : NULL;
}

static int removeEntry(const char *path, const struct stat *st, int flag, struct FTW *ftw)
{
    return remove(path);
}

#define CV(name) Java_prirono_p_cjava_noobfs_ClientVersion2_##name

JNIEXPORT jlong JNICALL CV(construct)(JNIEnv *env, jobject self)
{
    version *v = calloc(1, sizeof *v);
    if (!v)
        throwNative(env, 0, ENOMEM, "out of memory");
    return (jlong)(intptr_t)v;
}

JNIEXPORT void JNICALL CV(destruct)(JNIEnv *env, jobject self)
{
    free(peer(env, self));
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "peer", "J"), 0);
}

/* Parses the text form; false (and this unchanged) on bad text. */
JNIEXPORT jboolean JNICALL CV(init)(JNIEnv *env, jobject self, jstring text)
{
    const char *s = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    jboolean ok;
    if (!s)
        return JNI_FALSE;
    ok = parse(peer(env, self), s);
    (*env)->ReleaseStringUTFChars(env, text, s);
    return ok;
}

JNIEXPORT jstring JNICALL CV(toString)(JNIEnv *env, jobject self)
{
    char s[3 * LEVELS * (FIELD + 1) + 1];
    format(peer(env, self), s);
    return (*env)->NewStringUTF(env, s);
}

/* Absolute directory of this program version (meaningful after selectProgram or on a full version). */
JNIEXPORT jstring JNICALL CV(toDir)(JNIEnv *env, jobject self)
{
    version *v = peer(env, self);
    char p[PATHLEN], d[2 * FIELD + 1];
    namesPath(v, v->n, p);
    if (v->n > 0) {
        versionDir(v->f[3 * v->n - 2], v->f[3 * v->n - 1], d);
        strcat(strcat(p, "/"), d);
    }
    return (*env)->NewStringUTF(env, p);
}

JNIEXPORT jint JNICALL CV(length)(JNIEnv *env, jobject self)
{
    return peer(env, self)->n;
}

/* Whether this names an installable program: every level has a name and a version (with orZero
 * an empty version counts as 0). */
JNIEXPORT jboolean JNICALL CV(isProgram)(JNIEnv *env, jobject self, jboolean orZero)
{
    version *v = peer(env, self);
    int l;
    if (v->n == 0)
        return JNI_FALSE;
    for (l = 0; l < v->n; l++)
        if (!v->f[3 * l][0] || (!orZero && !v->f[3 * l + 1][0]))
            return JNI_FALSE;
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL CV(setLength)(JNIEnv *env, jobject self, jint n)
{
    if (n < 1 || n > LEVELS)
        throwNative(env, 0, EINVAL, "version length out of range");
    else
        resize(peer(env, self), n);
    return self;
}

/* Keeps the fields of mask; the others become unspecified. */
JNIEXPORT jobject JNICALL CV(select)(JNIEnv *env, jobject self, jint mask)
{
    selectFields(peer(env, self), (unsigned)mask);
    return self;
}

/* Keeps what names the program's directory: the names of the levels above, all of the last. */
JNIEXPORT jobject JNICALL CV(selectProgram)(JNIEnv *env, jobject self)
{
    version *v = peer(env, self);
    if (v->n > 0)
        selectFields(v, (0x49u & ((1u << (3 * v->n - 3)) - 1)) | 7u << (3 * v->n - 3));
    return self;
}

/* Copies the fields of mask from other, within this version's length. */
JNIEXPORT jobject JNICALL CV(copyFrom)(JNIEnv *env, jobject self, jobject other, jint mask)
{
    version *v = peer(env, self), *o = peer(env, other);
    int i;
    for (i = 0; i < 3 * v->n; i++)
        if ((unsigned)mask >> i & 1)
            strcpy(v->f[i], o->f[i]);
    return self;
}

JNIEXPORT jobject JNICALL CV(copy)(JNIEnv *env, jobject self)
{
    return newVersion(env, self, peer(env, self));
}

/* Removes the other installed versions of this program that carry the tag `group`. */
JNIEXPORT void JNICALL CV(deleteOtherPrograms)(JNIEnv *env, jobject self, jstring group)
{
    version *v = peer(env, self);
    char dir[PATHLEN], own[2 * FIELD + 1], ver[FIELD], tag[FIELD], p[PATHLEN];
    const char *g;
    DIR *d;
    struct dirent *e;
    int l;
    for (l = 0; l < v->n; l++)
        if (!v->f[3 * l][0] || (l == v->n - 1 && !v->f[3 * l + 1][0])) {
            throwNative(env, 0, EINVAL, "deleteOtherPrograms needs a full program version");
            return;
        }
    if (v->n == 0 || !(g = (*env)->GetStringUTFChars(env, group, NULL)))
        return;
    namesPath(v, v->n, dir);
    versionDir(v->f[3 * v->n - 2], v->f[3 * v->n - 1], own);
    if ((d = opendir(dir))) {
        while ((e = readdir(d)))
            if (splitVersionDir(e->d_name, ver, tag) && !strcmp(tag, g) && strcmp(e->d_name, own)
                    && isDir(dir, e->d_name)) {
                snprintf(p, sizeof p, "%s/%s", dir, e->d_name);
                if (nftw(p, removeEntry, 16, FTW_DEPTH | FTW_PHYS) == 0)
                    nativeLog(env, 15, "deleted old program %s", p);
                else
                    nativeLog(env, 10, "could not delete %s: %s", p, strerror(errno));
            }
        closedir(d);
    }
    (*env)->ReleaseStringUTFChars(env, group, g);
}

/* The newest installed program of length `level` that matches the significant fields and, when
 * limit > level, has a program installed limit-level levels below it (a launcher with an updater).
 * The result is fully specified where the search found it; names[0] gets its executable. */
JNIEXPORT jobject JNICALL CV(findLatest)(JNIEnv *env, jobject self, jint level, jint limit, jobjectArray names)
{
    search s;
    char root[PATHLEN];
    jobject found;
    if (level < 1 || level > LEVELS || limit < level || limit > LEVELS) {
        throwNative(env, 0, EINVAL, "findLatest level out of range");
        return NULL;
    }
    memset(&s, 0, sizeof s);
    s.pattern = peer(env, self);
    s.level = level;
    s.limit = limit;
    s.cur = *s.pattern;
    resize(&s.cur, level);
    namesPath(&s.cur, 0, root);
    searchLevel(&s, root, 0);
    if (!s.found || !(found = newVersion(env, self, &s.best)))
        return NULL;
    if (names && (*env)->GetArrayLength(env, names) > 0)
        (*env)->SetObjectArrayElement(env, names, 0, executableIn(env, s.dir));
    return found;
}
