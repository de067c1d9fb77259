/*
 * Stand-in for the native flash library "flashapi" (libflashapi.so) that
 * com.android.flash.NativePlayer loads: the JNI functions NativePlayer declares.
 * It renders nothing and decodes no SWF; it keeps the player state the Java
 * side reads: a file is playing, paused or stopped, the frame number goes up
 * on each nativeTimerProc while playing and back to 0 on stop.
 * Built by the Maven build with gcc against the JDK's JNI headers.
 */
#include <jni.h>

#define FN(name) JNICALL Java_com_android_flash_NativePlayer_##name

enum { STOPPED, PLAYING, PAUSED };

static volatile int state = STOPPED;
static volatile int frame = 0;

static void start(void)
{
	state = PLAYING;
	frame = 0;
}

JNIEXPORT void FN(nativeInitialize)(JNIEnv *env, jobject self) {}
JNIEXPORT void FN(nativeDisplayReady)(JNIEnv *env, jobject self) {}

JNIEXPORT void FN(nativePause)(JNIEnv *env, jobject self)
{
	if (state == PLAYING)
		state = PAUSED;
}

JNIEXPORT void FN(nativeResume)(JNIEnv *env, jobject self)
{
	if (state == PAUSED)
		state = PLAYING;
}

JNIEXPORT void FN(nativeStop)(JNIEnv *env, jobject self)
{
	state = STOPPED;
	frame = 0;
}

JNIEXPORT void FN(nativePlaySwfFile)(JNIEnv *env, jobject self, jstring path) { start(); }
JNIEXPORT void FN(nativePlaySwfBuffer)(JNIEnv *env, jobject self, jbyteArray buf) { start(); }

JNIEXPORT void FN(nativeKeyDown)(JNIEnv *env, jobject self, jint key) {}
JNIEXPORT void FN(nativeKeyUp)(JNIEnv *env, jobject self, jint key) {}
JNIEXPORT void FN(nativeMouseDown)(JNIEnv *env, jobject self, jint x, jint y) {}
JNIEXPORT void FN(nativeMouseUp)(JNIEnv *env, jobject self, jint x, jint y) {}
JNIEXPORT void FN(nativeMouseMove)(JNIEnv *env, jobject self, jint x, jint y) {}

JNIEXPORT jint FN(nativeGetFrameNum)(JNIEnv *env, jobject self) { return frame; }
JNIEXPORT jint FN(nativeGetNumOfFrames)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT void FN(nativeSetNewSize)(JNIEnv *env, jobject self, jint w, jint h) {}

JNIEXPORT jint FN(nativePaintOldScreen)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT void FN(nativeTimerProc)(JNIEnv *env, jobject self, jintArray pixels)
{
	if (state == PLAYING)
		frame++;
}
