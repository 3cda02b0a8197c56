/*
 * Holds one uploader's state: target URL fixed at creation, the local file set per upload, and a
 * status of 0 idle or 1 uploading.
 */
package com.zaldavan.orm.lib.ci.plugin.uploadermgr;

public class CipFormFile{

	public int status = 0;
	private String url;
	public String fileName;   // 文件名称
	public String filePath;
	
	public CipFormFile(String url,String canvas){
		this.url = url;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public String getUrl(){
		return this.url;
	}
	
	public String getFileName(){
		return filePath.substring( filePath.lastIndexOf( '/') +1 );
	}
}
