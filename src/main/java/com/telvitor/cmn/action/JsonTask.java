package com.telvitor.cmn.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsonTask{
	/**
	 * One client is shared by every task, so the 5000 ms timeout set in post applies to all
	 * requests it makes.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * The client keeps a response handler only weakly while its answer waits for the main thread,
	 * so each handler is held here until it has finished, or a collection loses the answer.
	 */
	private static Set<AsyncHttpResponseHandler> waiting = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());
	private BaseAction action;
	private TaskListener listener;
	private LoadingDialog dialog;
	
	public static final String SUCCESS="success";
	public static final String NET_ERR="网络连接错误";
	public static final String NULL_ERR="网络状态不稳定";
	public static final String PARSE_ERR="访问网络出错，请联系管理员";
	

	public JsonTask(BaseAction action) {
		super();
		this.action = action;
	}
	
	public static final int MIN_SIZE=20; 
	
	public void showLoading(Context context,String text){
		dialog=new LoadingDialog(context,text);
		dialog.show();
	}

	/**
	 * The listener must be set before post, because the callbacks read it when the response
	 * arrives.
	 */
	public void start(TaskListener listener) {
		this.listener = listener;
		post();
	}

	public void post() {
		client.setTimeout(5000);
		// The whole payload travels as one encrypted "data" parameter.
		RequestParams params=new RequestParams("data",action.encrypt());
		String url=action.getUrl();

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				waiting.remove(this);
			}

			@Override
			public void onFailure(Throwable err, String arg1) {
				err.printStackTrace();
				// The dialog is cancelled on failure whether or not a listener is set.
				if(listener!=null){
					listener.onErr(arg1,err.getMessage());
				}
				if(dialog!=null){
					dialog.cancel();
				}
			}

			@Override
			public void onSuccess(int code, String content) {
				 if(dialog!=null){
					 dialog.cancel(); 
				 }
				if(listener!=null){
					// An empty body reports NULL_ERR instead of being decrypted.
					if(NzhUtil.checkObj(content)){
						Map<String, Object> map = JSON.parseObject(action.decrypt(content));
						listener.onExecute(map);
					}else{
						listener.onErr(content,NULL_ERR);
					}
					
				}
			}
		};
		waiting.add(handler);
		client.post(url, params, handler);
	}
	/**
	 * Shows the result as a toast when it is not success, otherwise shows the tips if present.
	 * @param context
	 * @param map
	 * @param tips
	 * @return true if the result is success
	 */
	public static boolean Prompt(Context context,Map<String, Object> map,String tips){
		String result = NzhUtil.toString(map.get("result"));
		// A missing "result" key counts as failure, and whatever NzhUtil.toString returns for it
		// is shown as the toast text.
		if(!SUCCESS.equals(result)){
			ToastUtil.show(context, result);
			return false;
		}
		if(NzhUtil.checkObj(tips)){
			ToastUtil.show(context, tips);
		}
		return true;
	}
	
	
	public static void showErr(Context context){
		ToastUtil.show(context, NET_ERR);
	}
	

	/**
	 * Cancels requests started with this context on the shared client, interrupting them if
	 * running.
	 */
	public static void cancel(Context context){
		client.cancelRequests(context, true);
	}

}
