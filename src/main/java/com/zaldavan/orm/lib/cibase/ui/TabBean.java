/*
 * Describes one tab for BaseTabFragActivity: label, icon, text colors, the fragment class name or
 * route id, fragment arguments and badge style. Ordering compares index only. Equality and hashing
 * use tabId alone, so two beans with the same tabId are equal even if every other field differs.
 */
package com.zaldavan.orm.lib.cibase.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
* Tab对象
*/
@NotProguard
public class TabBean implements Serializable, Comparable<TabBean> {

    private static final long serialVersionUID = -8321961610124540326L;
    
    public boolean customTextColor=false;
    
    public int index;
    
    public String text;
    
    public String actionId ;

	public String action ;

	public Map<String ,String> bundleMap=new HashMap<String,String>();
	
	public String tabId ;

	public String tabSelectImg ;

	/**
	 * -1 means no resource icon, and BaseTabFragActivity then falls back to tabImageDrawable.
	 */
	public int tabImageId=-1;
	
	public String tabUnSelectImg ; 

	public StateListDrawable tabImageDrawable ;
	
	public ColorStateList textColorList;
	
	public String tabTxtSelectColor ;

	public String tabTxtUnSelectColor ;

	public int tabTxtSelectColorId ;

	public int tabTxtUnSelectColorId ;

	public Drawable tabSelectDrawable ;
	
	public Drawable tabUnSelectDrawable ;
	
	public int count ;
	
	/**
	 * 0 gives no count view, 1 a number capped at 99+, and any other value a marker with no text.
	 */
	public int countType;
	
	public int fixed;
	
	@Override
	public int compareTo(TabBean ba) {
		// Treats null as smaller than any bean, so this bean orders after it.
		if(null==ba){
			return 1;
		}
		try {
			if(ba.index>this.index)
				return -1;
			else if(ba.index<this.index)
				return 1;
		} catch (Exception e) {
			logger.e(e);
		}
		return 0; 
	}
	 
	@Override
	public boolean equals(Object o){
		if(null==o){
			return false;
		}
		try {
			// A non-TabBean argument or a null tabId on the other bean throws here, and the catch
			// turns that into false.
			TabBean ba=(TabBean)o;
			if(ba.tabId.equals(tabId))
			  return true;
		} catch (Exception e) {
			logger.e(e);
		}
		return false; 
	}

	@Override
	public int hashCode(){
		return tabId==null ? 0 : tabId.hashCode();
	}
	
}
