/*
 * Keeps a static accepting flag shared by all callers. setAccepting and unBind are the only
 * methods that change state; bind, sendToServer, sendToClient and accept have empty bodies.
 */
package com.myapp.youxin.net;

import com.myapp.youxin.myapp.MyApp;

public class UdpClient {
	
	private static boolean accepting = false; 
	
	public static final int REMOTE_PORT = 1212;
	
	private static final int LOCAL_PORT = 8889;

	public static boolean isAccepting() {
		return accepting;
	}

	
	
	public static void setAccepting(boolean accepting) {
		UdpClient.accepting = accepting;
	}
	
	public static void bind(MyApp app){
	}

	public static void sendToServer(MyApp app){
	}
	
	public static void sendToClient(String content, String host, int port, MyApp app){
	}
	
	public static void accept(MyApp app) throws Exception{
	}
	
	public static void unBind(){
		accepting = false;
	}
}
