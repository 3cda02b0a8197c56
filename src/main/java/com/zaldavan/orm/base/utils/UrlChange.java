package com.zaldavan.orm.base.utils;

import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * URL 协议转换工具
 */
@NotProguard
@SuppressWarnings("ALL")
public class UrlChange {

    /**
     * 将自定义协议转换为本地路径
     * */
    public static String formatURL(String path) {
        logger.d("old path-->" + path);
        // A null or empty path yields an empty string.
        if (StringUtils.isNull(path)) return "";
        //非http 自己的协议
        if (!path.startsWith("http://")) {
            if (path.startsWith("citp://")) {
                path = path.replace("citp://", DirUtils.getInstance().getTemplateDir());
            }
            else if (path.startsWith("ci://")) {
                path = path.replace("ci://", DirUtils.getInstance().getCIDir());
            }
            //asset 协议映射到 assets 目录
            else if (path.startsWith("asset://")) {
                path = path.replace("asset://", "file:///android_asset/ormres");
            }
            //资源协议与https协议不处理
            else if (!path.startsWith("res://") && !path.startsWith("https://")) {
                //去掉 file:// 前缀
                if (path.startsWith("file://")) {
                    path = path.replace("file://", "");
                }
            }
        }
        logger.d("new path-->" + path);
        return path;
    }

    /**
     * 模板目录下的路径不允许访问
     */
    public static String formatURLForLocalAndNet(String path) {
        logger.d("old path-->" + path);
        if (StringUtils.isNull(path)) path = "ci://";
        String targetPath = "";
        //http 是服务器的不能改变
        if (!path.startsWith("http://")) {
            if (path.startsWith("ci://")) {
                targetPath = path.replace("ci://", DirUtils.getInstance().getCIDir());
            }else if(path.startsWith("file://")){//本地
                targetPath = path.replace("file://", "");
            }
            //asset 协议映射到 assets 目录
            else if (path.startsWith("asset://")) {
                targetPath = path.replace("asset://", "file:///android_asset/ormres");
            }
            else if(path.startsWith("/")){//本地文件路径
                targetPath = path;
            }else if(path.startsWith("https://")){//https 地址不处理
                targetPath = path;
            }else if("video".equals(path.toLowerCase())||"audio".equals(path.toLowerCase())
                    ||"camera".equals(path.toLowerCase())||"image".equals(path.toLowerCase())){//web方式呼叫
                targetPath = path;
            }
        }else{
            //http 是服务器的不在更改
            targetPath = path;
        }
        /** 模板目录下的路径不允许访问 */
        if(isInTemplateDir(targetPath)){
            logger.e("no permission : "+path);
            targetPath = "";
        }
        logger.d("new path-->" + targetPath);
        return targetPath;
    }

    /**
     * 判断路径（规范化后）是否位于模板目录下
     */
    private static boolean isInTemplateDir(String targetPath) {
        // A plain prefix check comes first. Absolute paths are then compared in canonical form, so
        // one whose ".." segments resolve into the template directory is also blanked.
        String templateDir = DirUtils.getInstance().getTemplateDir();
        if (targetPath.startsWith(templateDir)) return true;
        // Relative paths and asset URLs are judged by the prefix check alone.
        if (!targetPath.startsWith("/")) return false;
        try {
            String target = new File(targetPath).getCanonicalPath();
            String tpl = new File(templateDir).getCanonicalPath();
            return target.equals(tpl) || target.startsWith(tpl + File.separator);
        } catch (IOException e) {
            // If canonicalisation fails, the path is treated as inside the template directory and
            // is blanked.
            return true;
        }
    }

    /**
     * 获取/citp/*或者其他数据
     */
    public static InputStream getInputStream(Context context, String ciPath)
            throws IOException {
        ciPath = formatURL(ciPath);
        if (ciPath.startsWith("file:///android_asset/")) {
            ciPath = ciPath.replace("file:///android_asset/", "");
            return context.getAssets().open(ciPath);
        } else {
            return new FileInputStream(ciPath);
        }
    }
}
