/*
 * Builds server URLs from HOST, which is read from the youxin.host system property with a fixed
 * fallback; images use port 8888 and requests use the /Youxin/ path.
 */
package com.myapp.youxin.action;

public class HostUtil {
    public static final String HOST = System.getProperty("youxin.host", "203.0.113.87");
    public static final int PORT = 8080;
    
    public static String getImageHost() {
		return "http://"+ HOST +":8888";
	}
	
	public static String getPath(){
		return "http://"+ HOST +"/Youxin/";
	}
}
