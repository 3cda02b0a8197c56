/*
 * Loads extra jars and native libraries shipped in the app's assets and makes the app's class
 * loading reach them. init copies the assets under dexfile/armeabi and dexfile/jar into matching
 * folders under getFilesDir(). It then builds a DexClassLoader over the copied jars, with the
 * copied libraries as its native path and the app's loader as parent. Smith, a reflective field
 * accessor, swaps that loader into the mClassLoader field reached through the context's mBase and
 * mPackageInfo. copyJar resets the static pluginJars, which initClassLoader lists again before
 * use.
 */
package com.zaldavan.orm.lib.cibase.utils;

import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.logger;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * <p>
 * 加载外部jar包队列的classLoader
 * </p>
 *
 */
@NotProguard
public class OrmClassLoader {

    /**
     * Asset folder of jars, and under getFilesDir() the folder they are copied into and named from
     * in the dex path.
     */
    private static final String dexJar = "dexfile/jar";

    /**
     * Asset folder of native libraries; its copy under getFilesDir() becomes the DexClassLoader's
     * library search path.
     */
    private static final String dexLib = "dexfile/armeabi";

    /**
     * Folder under getFilesDir() passed to DexClassLoader as its optimized-output directory;
     * created on demand.
     */
    private static final String optFile = "dexfile/out";

    /** 外部需要加载的jar包集合 */
    private static String[] pluginJars = null;

    /**
     * Reads and writes one named field of a target object by reflection, whatever its access
     * modifier. The field is looked up on the first get or set, starting at the target's runtime
     * class and walking up its superclasses, so inherited private fields are found too.
     */
    static class Smith<T> {

        private Object target;

        private String fieldName;

        private Field field;

        private boolean resolved;

        public Smith(Object obj, String fieldName) {
            if (obj == null) {
                throw new IllegalArgumentException("obj cannot be null");
            }
            this.target = obj;
            this.fieldName = fieldName;
        }

        private void resolveField() {

            if (resolved) {
                return;
            }
            // Set before searching so a failed search is not repeated; field then stays null and
            // every get or set throws NoSuchFieldException.
            resolved = true;
            Class<?> tmp = target.getClass();
            while (tmp != null) {
                try {
                    Field declaredField = tmp.getDeclaredField(fieldName);
                    // setAccessible lets get and set reach private fields such as mBase.
                    declaredField.setAccessible(true);
                    field = declaredField;
                    return;
                } catch (Exception e) {
                    // 继续在父类中查找
                } finally {
                    tmp = tmp.getSuperclass();
                }
            }
        }

        public T get() throws IllegalAccessException, NoSuchFieldException {

            resolveField();

            if (field == null) {
                throw new NoSuchFieldException();
            }
            try {
                // The cast to T is unchecked because of erasure; the value's type is only tested
                // where the caller assigns it.
                return (T) field.get(target);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("unable to cast object");
            }
        }

        public void set(T obj) throws IllegalAccessException, NoSuchFieldException {

            resolveField();
            if (field == null) {
                throw new NoSuchFieldException();
            }
            field.set(target, obj);
        }
    }

    /**
     * <p>
     * 将assets中dexfile/jar直属目录下的外部jar包拷贝到本地目录,注意外部jar包不能带子目录
     * </p>
     */

    private static void copyJar(Context ctx) {
        // Copies each asset directly under dexfile/jar to the same name under files/dexfile/jar;
        // AssetManager.list does not recurse, so only that level is copied.
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        String dirPath = ctx.getFilesDir().getAbsolutePath() + File.separator + dexJar;
        File dirFile = new File(dirPath);
        // Cleared first so a failed listing leaves it null rather than holding an older list.
        pluginJars = null;

        // 尝试删除原有目录
        if (dirFile != null) {
            // File.delete removes the folder only when it is empty; otherwise the old files stay
            // and same-named ones are overwritten below.
            dirFile.delete();
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
            // 获取所有的jar包名

            pluginJars = ctx.getAssets().list(dexJar);
            // A missing or empty asset folder copies nothing; the target folder is still created
            // above.
            if (pluginJars != null && pluginJars.length > 0) {
                // 读取写入
                for (int i = 0; i < pluginJars.length; i++) {
                    String path = dexJar + File.separator + pluginJars[i];
                    is = ctx.getAssets().open(path);
                    String pluginPath = dirPath + File.separator + pluginJars[i];
                    File file = new File(pluginPath);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            logger.e(e);
                        }
                    }
                    bis = new BufferedInputStream(is);
                    // FileOutputStream truncates an existing file, so each copy replaces the old
                    // contents instead of appending.
                    fos = new FileOutputStream(file);
                    /** 每次创建长度为1024的字节数组 */
                    byte[] buffer = new byte[1024];
                    int temp = 0;
                    /**
                     * 从读缓冲区一次读取字节到buff中直到读到文件尾inputStream.read(buff)=-1 ，就循环结束
                     */
                    while ((temp = bis.read(buffer)) != -1) {
                        /** 将buff数组中的内容写到本地文件中 */
                        fos.write(buffer, 0, temp);
                    }
                    fos.flush();
                    is.close();
                    bis.close();
                    // Streams are closed per file; the finally block closes the last ones again
                    // quietly, which also covers an exception partway through.
                    fos.close();
                }
            }
        } catch (IOException e) {
            // One IOException ends the whole loop, so assets after the failing one are not copied.
            logger.e(e);
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(bis);
            FileUtils.closeQuietly(fos);
        }
    }

    /**
     * <p>
     * 将assets中dexfile/armeabi下的so包拷贝到本地目录
     * </p>
     */
    private static void copyLib(Context ctx) {
        // Same copy steps as copyJar, for the native libraries under dexfile/armeabi into
        // files/dexfile/armeabi; the list of names stays local.
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        String dirPath = ctx.getFilesDir().getAbsolutePath() + File.separator + dexLib;
        File dirFile = new File(dirPath);

        // 尝试删除原有目录
        if (dirFile != null) {
            dirFile.delete();
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // 获取所有的so包名
        String[] pluginLibs = null;
        try {

            pluginLibs = ctx.getAssets().list(dexLib);
            if (pluginLibs != null && pluginLibs.length > 0) {
                // 读取写入
                for (int i = 0; i < pluginLibs.length; i++) {
                    String path = dexLib + File.separator + pluginLibs[i];
                    is = ctx.getAssets().open(path);
                    String pluginPath = dirPath + File.separator + pluginLibs[i];
                    File file = new File(pluginPath);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            logger.e(e);
                        }
                    }
                    bis = new BufferedInputStream(is);
                    fos = new FileOutputStream(file);
                    /** 每次创建长度为1024的字节数组 */
                    byte[] buffer = new byte[1024];
                    int temp = 0;
                    /**
                     * 从读缓冲区一次读取字节到buff中直到读到文件尾inputStream.read(buff)=-1 ，就循环结束
                     */
                    while ((temp = bis.read(buffer)) != -1) {
                        /** 将buff数组中的内容写到本地文件中 */
                        fos.write(buffer, 0, temp);
                    }
                    fos.flush();

                    is.close();
                    bis.close();
                    fos.close();

                }
            }
        } catch (IOException e) {
            logger.e(e);
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(bis);
            FileUtils.closeQuietly(fos);
        }
    }

    /**
     * <p>
     * 初始化外部jar包,将jar包拷贝到本地目录,
     * </p>
     */
    public static void init(Context ctx) {
        // Both copies must finish before initClassLoader builds the loader over those files; every
        // call copies the assets again.
        copyLib(ctx);
        copyJar(ctx);
        initClassLoader(ctx);
    }

    /**
     * <p>
     * 修改ClassLoader的classpath,指向本地加载的jar包
     * </p>
     */
    private static void initClassLoader(Context ctx) {
        try {
            String absolutePath = ctx.getFilesDir().getAbsolutePath();
            // Names come from the assets again, not from the copied folder.
            pluginJars = ctx.getAssets().list(dexJar);
            // With no jars in assets, the app's class loader is left unchanged.
            if (pluginJars != null && pluginJars.length > 0) {
                // 拼接dexPath
                StringBuilder builder = new StringBuilder();
                int size = pluginJars.length;
                String dexjarURL = absolutePath + File.separator + dexJar;
                for (int i = 0; i < size; i++) {
                    // Each entry ends with File.pathSeparator; for example jars a.jar and b.jar
                    // give <files>/dexfile/jar/a.jar:<files>/dexfile/jar/b.jar: on Android.
                    builder.append(dexjarURL).append(File.separator).append(pluginJars[i])
                            .append(File.pathSeparator);
                }
                String dexPath = builder.toString();
                String odexPath = ctx.getFilesDir().getAbsolutePath() + File.separator + optFile;
                File f = new File(odexPath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                String libPath = ctx.getFilesDir().getAbsolutePath() + File.separator + dexLib;
                // With the app's loader as parent, classes it already has are found there first;
                // the copied jars are searched only for classes it cannot find.
                DexClassLoader classLoader = new DexClassLoader(dexPath, odexPath, libPath, ctx.getClassLoader());

                // ctx must carry its base context in mBase; that base holds mPackageInfo, whose
                // mClassLoader is replaced by the new loader so classes later loaded through it
                // can come from the jars. If any field is missing, Smith throws, the error is only
                // logged and the original loader stays.
                Context patchContext = new Smith<Context>(ctx, "mBase").get();
                Object packageInfo = new Smith<Object>(patchContext, "mPackageInfo").get();
                new Smith<ClassLoader>(packageInfo, "mClassLoader").set(classLoader);
            }

        } catch (Exception e) {
            logger.e(e);
        }
    }
}
