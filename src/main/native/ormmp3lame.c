/*
 * JNI side of orm.css.com.lame.utils.FLameUtils (library "ormmp3lame"): encodes 16-bit
 * little-endian PCM (a raw recording, or a WAV file whose header is skipped) to MP3 with LAME.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <lame/lame.h>

static lame_t lame = NULL;
static int channels = 1;

JNIEXPORT void JNICALL Java_orm_css_com_lame_utils_FLameUtils_initEncoder(JNIEnv *env, jobject self,
        jint numChannels, jint sampleRate, jint bitRate, jint mode, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    channels = numChannels;
    lame = lame_init();
    lame_set_num_channels(lame, numChannels);
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_brate(lame, bitRate);
    lame_set_mode(lame, numChannels == 1 ? MONO : (MPEG_mode) mode);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_orm_css_com_lame_utils_FLameUtils_encodeFile(JNIEnv *env, jobject self,
        jstring inputPath, jstring outputPath) {
    if (lame == NULL) {
        return -1;
    }
    const char *in_name = (*env)->GetStringUTFChars(env, inputPath, NULL);
    const char *out_name = (*env)->GetStringUTFChars(env, outputPath, NULL);
    FILE *in = fopen(in_name, "rb");
    FILE *out = in == NULL ? NULL : fopen(out_name, "wb");
    (*env)->ReleaseStringUTFChars(env, inputPath, in_name);
    (*env)->ReleaseStringUTFChars(env, outputPath, out_name);
    if (out == NULL) {
        if (in != NULL) {
            fclose(in);
        }
        return -1;
    }
    char riff[4];
    if (fread(riff, 1, 4, in) == 4 && memcmp(riff, "RIFF", 4) == 0) {
        fseek(in, 44, SEEK_SET);
    } else {
        fseek(in, 0, SEEK_SET);
    }
    short pcm[8192];
    unsigned char mp3[8192 * 2 + 7200];
    size_t read;
    int written = 0;
    while ((read = fread(pcm, sizeof(short), 8192, in)) > 0) {
        int frames = (int) read / channels;
        written = channels == 1
                ? lame_encode_buffer(lame, pcm, NULL, frames, mp3, sizeof(mp3))
                : lame_encode_buffer_interleaved(lame, pcm, frames, mp3, sizeof(mp3));
        if (written < 0) {
            break;
        }
        fwrite(mp3, 1, written, out);
    }
    if (written >= 0) {
        written = lame_encode_flush(lame, mp3, sizeof(mp3));
        if (written > 0) {
            fwrite(mp3, 1, written, out);
        }
    }
    fclose(in);
    fclose(out);
    return written < 0 ? -1 : 0;
}

JNIEXPORT void JNICALL Java_orm_css_com_lame_utils_FLameUtils_destroyEncoder(JNIEnv *env, jobject self) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
