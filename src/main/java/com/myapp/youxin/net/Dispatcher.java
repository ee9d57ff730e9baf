/*
 * Routes each incoming text frame: the literal {h} marks the app and UI active and signals
 * SESSION_CONN, and any other text goes to MsgAccepter as JSON with the given session.
 */
package com.myapp.youxin.net;

import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.UIHandler;

import org.apache.mina.core.session.IoSession;

public class Dispatcher {
	
	private MyApp app;
	
	private IoSession session;
	
	public Dispatcher(MyApp app, IoSession session){
		this.app = app;
		this.session = session;
	}
	
	public void dispense(String json, IoSession session){
		if(json.equals("{h}")){
			app.setActive(true);
			app.setUiActive(true);
			UIHandler.notifySession(app, "", UIHandler.SESSION_CONN);
		}else{
			MsgAccepter.dispense(app, json, session);
		}
	}
	
	
	
	
}
