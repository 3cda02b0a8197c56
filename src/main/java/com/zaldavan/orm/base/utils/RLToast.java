/*
 * Shows a Toast with an inflated custom layout, text color and background, keeping only the latest
 * one in the static toast field. doToast cancels the previous toast before building the next, so a
 * new message replaces the old one. The public showRLToast overloads funnel into two makeRLText
 * variants. One takes color resource IDs resolved through Resources.getColor. The other takes
 * color strings parsed by Color.parseColor, with fallbacks and PreferCIUtils defaults. Both call
 * show on the toast they build.
 */
package com.zaldavan.orm.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;

/**
 * 自定义样式的 Toast 提示
 */
@NotProguard
@SuppressWarnings("ALL")
public class RLToast extends Toast {

    /**
     * Shared by every call; closeToast and doToast cancel it and set it to null before anything
     * else uses it.
     */
    public static RLToast toast = null;

    /**
     * The values 0 and 1 match Toast.LENGTH_SHORT and LENGTH_LONG and are passed straight to
     * setDuration.
     */
    public static int LENGTH_SHORT = 0;
    public static int LENGTH_LONG = 1;

    public RLToast(Context context) {
        super(context);
    }

    public static void closeToast(){
        try{
            if(toast!=null){
                toast.cancel();
                toast = null;
            }
        }catch (Exception e){
            logger.e(e);
        }
    }

    /**
     * duration(1为长 0为短) {@link #LENGTH_LONG}
     **/
    private static RLToast doToast(Context context, String message, int textColor,
                                   int backgroundColor, int duration, int gravity) {
        try{
            if(toast!=null){
                toast.cancel();
                toast = null;
            }
        }catch (Exception e){
            logger.e(e);
        }
        // The layout and view IDs are looked up by name through ResUtils. If a step throws, the
        // error is logged and the toast as built so far is returned and shown.
        try{
            toast = new RLToast(context);
            toast.setDuration(duration);//显示此 toast 的时间
            //加载toast布局文件
            View toast_layout = LayoutInflater.from(context).inflate(ResUtils.getRes(context)
                    .getResLayoutID("aa_orm_toast_layout"), null);
            toast.setView(toast_layout);//设置toast显示的View对象

            toast_layout.setBackgroundColor(backgroundColor);
            TextView toast_text = (TextView) toast_layout.findViewById(ResUtils.getRes(context)
                     .getResIdID("textView"));
            toast_text.setTextColor(textColor);
            toast_text.setText(message);
            // The caller chooses the gravity; the y offset is fixed at 100 pixels.
            toast.setGravity(gravity, 0, 100);//设置toast在屏幕显示的位置
        }catch (Exception e){
            logger.e(e);
        }
         return toast;
    }

    private static RLToast makeRLText(Context context, String message, int textColor,
                                             int backgroundColor, int duration, int gravity){
        // The color arguments here are resource IDs, resolved to ARGB values before the toast is
        // built.
        RLToast toast = doToast(context, message, context.getResources().
                     getColor(textColor), context.getResources().
                     getColor(backgroundColor), duration, gravity);
        if(toast!=null){
            toast.show();;
        }
        return toast;
    }

    private static RLToast makeRLText(Context context, String message, String textColor,
                                       String backgroundColor, int duration, int gravity){

        // Precedence is white, then the caller's string, then any stored defaultToastTextColor,
        // which wins when present. An unparsable string is logged and the previous color is kept.
        int txt_color = Color.parseColor("#ffffff");
        if(StringUtils.notNull(textColor)){
            try{
                txt_color = Color.parseColor(textColor);
            }catch (Exception e){
                logger.e(e);
            }
        }
        String v = PreferCIUtils.getInstance(context).getDefaultValueByKey("defaultToastTextColor");
        if(StringUtils.notNull(v)){
            try{
                txt_color = Color.parseColor(v);
            }catch (Exception e){
                logger.e(e);
            }
        }

        // The background follows the same order: #249CD3, then the caller's string, then
        // defaultToastBg.
        int bg_color = Color.parseColor("#249CD3");
        if(StringUtils.notNull(backgroundColor)){
            try{
                bg_color = Color.parseColor(backgroundColor);
            }catch (Exception e){
                logger.e(e);
            }
        }
        v = PreferCIUtils.getInstance(context).getDefaultValueByKey("defaultToastBg");
        if(StringUtils.notNull(v)){
            try{
                bg_color = Color.parseColor(v);
            }catch (Exception e){
                logger.e(e);
            }
        }

        RLToast toast = doToast(context, message, txt_color, bg_color, duration, gravity);
        if(toast!=null){
            toast.show();;
        }
        return toast;
    }

    /**
     * Takes the title bar colors from PreferCIUtils as color strings and shows a short, centered
     * toast.
     */
    public static void showRLToast(Context context,String message){
        makeRLText(context, message, PreferCIUtils.getInstance(context).
                  getDefaultTitleBarTitleColor(), PreferCIUtils.getInstance(context).
                  getDefaultTitleBarBg(), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showRLToastGravity(Context context,String message,int gravity){
        makeRLText(context, message, PreferCIUtils.getInstance(context).
                  getDefaultTitleBarTitleColor(), PreferCIUtils.getInstance(context).
                  getDefaultTitleBarBg(), Toast.LENGTH_SHORT, gravity);
    }

    /**
     * This #249CD3 background equals the fallback and is still overridden by defaultToastBg.
     */
    public static void showRLToast(Context context,String message,String textColor){
        makeRLText(context, message, textColor, "#249CD3", RLToast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showRLToast(Context context,String message,int textColor){
        // aa_orm_blue is passed as a resource ID, so textColor must also be a color resource ID.
        makeRLText(context, message, textColor, ResUtils.getRes(context).
                  getResColorID("aa_orm_blue"), RLToast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showRLToast(Context context,String message,String textColor,String bgColor){
        makeRLText(context, message, textColor, bgColor, RLToast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showRLToast(Context context,String message,int textColor,int bgColor){
        makeRLText(context, message, textColor, bgColor, RLToast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showRLToast(Context context,String message,
                                   String textColor, String bgColor,int duration,int gravity){
        makeRLText(context, message, textColor, bgColor, duration, gravity);
    }

    public static void showRLToast(Context context,String message,
                                   int textColor, int bgColor,int duration,int gravity){
        makeRLText(context, message, textColor, bgColor, duration, gravity);
    }

}
