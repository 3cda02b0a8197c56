/*
 * Converts an audio file to MP3 through native encoder methods. Each convertFile call runs
 * initEncoder with this object's settings (defaults 1 channel, 16000 Hz, bitrate 96), then
 * encodeFile, then destroyEncoder.
 */
package orm.css.com.lame.utils;

/**
 * mp3转换
 */
public class FLameUtils {
    static 
    {
        // Runs once at class initialization, before any native method can be called.
        System.loadLibrary("ormmp3lame");
    }
    private int channels = 1;
    private int sampleRate = 16000;
    private int bitrate = 96;

    public FLameUtils(){

    }

    public FLameUtils(int channels, int sampleRate, int bitrate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }


    public boolean convertFile(String inputFile, String outpuFile) {
        initEncoder(channels, sampleRate, bitrate, 1, 2);
        int res = encodeFile(inputFile, outpuFile);
        destroyEncoder();
        // Maps the native status to a boolean: 0 gives true, any other value false.
        return res == 0;
    }

    private native void initEncoder(int numChannels, int sampleRate,
                            int bitRate, int mode, int quality);

    /**
     * 音频转换为Mp3
     * @param inputFile 输入音频文件路径
     * @param outputFile 转换后的mp3文件路径
     * @return 0 表示成功
     */
    private native int encodeFile(String inputFile, String outputFile);

    private native void destroyEncoder();

}
