/*
 * Callback for sending either text, or voice content with its time string.
 */
package com.myapp.youxin.listener;

public interface OnSendListener {
	public void sendText(String s);
	public void sendVoice(String content,String time);
}
