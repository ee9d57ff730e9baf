package com.myapp.youxin.utils;

import android.app.Activity;

import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.utils.NzhUtil;

/**
 * app常用静态方法,通用的在NzhUtil中
 */
public class CommonUtil extends NzhUtil {

	/**
	 * 统计点击,与CommunityActivity.send相同
	 */
	public static void sendStatic(Activity act, int code) {
		Action action = new Action("statisAction", "common");
		action.put("code", code);
		// Requires a current user, since its id is read without a check.
		action.put("id", MyApp.getApp(act).getCurrentUser().getId());
		action.post();
	}

	/**
	 * 消息内容转成可显示的文字:图片、语音只显示类型
	 */
	public static String transContent(Msg msg) {
		// Image and voice contents are not readable text, so previews show only a type label.
		if (msg.getType() == Msg.TYPE_IMAGE)
			return "[图片]";
		if (msg.getType() == Msg.TYPE_VOICE)
			return "[语音]";
		return getString(msg.getContent());
	}
}
