/*
 * Holds the JavaScript source that the page side of the plugin bridge runs, together with the
 * prefix that marks bridge prompts.
 */
package com.zaldavan.orm.lib.ci.cic;

import com.zaldavan.orm.base.annotation.NotProguard;

@NotProguard
public class CIPScript {
	
	/**
	 * onJsPrompt treats any prompt text starting with this as a plugin call.
	 */
	public static final String JS_ORM_ONJSPARSE = "ORM_onJsParse:";
	public static final String JS_ORM_ONJSPARSE_HEADER = "'"+JS_ORM_ONJSPARSE+"'+";
	
	/**
	 * Defines c_p_j, which turns array, number and boolean items into strings and keeps the rest,
	 * so [1,true,'a'] becomes ['1','true','a'].
	 */
	public static String F_CIP_SCRIPT = "javascript:function c_p_j(a){" +
			"var l=a.length;var t=new Array(l);for(var i=0;i<l;i++){var b = a[i];" +
			"if(b instanceof Array || typeof(b)=='number' || typeof(b)=='boolean'){t[i]=b.toString();}" +
			"else{t[i]=b;}}return t;};";
	
	/**
	 * c_p.x(name, method, args) records each argument's typeof and stores the args' JSON through
	 * cipOrmJSBridge.addMessage under an id made from the current time and a random number. Only
	 * that id goes in the prompt, and prompt() returns the plugin result when handleJsParse
	 * confirms one.
	 */
	public static final String F_CIP_DISPATCHER_SCRIPT = "javascript:function fo(){" +
			"var args_all = Array.prototype.slice.call(arguments, 0);" +
			"var cipName = args_all[0];var method = args_all[1];" +
			"var args = Array.prototype.slice.call(args_all[2], 0);" +
			"var aTypes = [];" +
			"for (var i = 0;i < args.length;i++) {var arg = args[i];var type = typeof arg;" +
			"aTypes[aTypes.length] = type;}" +
			"var argsId = new Date().getTime()+''+Math.random();" +
			"cipOrmJSBridge.addMessage(argsId,JSON.stringify(args));" + 
			"var result = prompt('" + CIPScript.JS_ORM_ONJSPARSE + "'+JSON.stringify({cipName:cipName,method:method,args:argsId,types:aTypes}));" +
			"return result;};" +
			"window.c_p={};c_p.x=function(){return fo(arguments[0],arguments[1],arguments[2]);};";
}
