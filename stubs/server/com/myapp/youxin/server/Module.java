// Part of the backend stand-in for the app's server (stubs/server): one module answers the actions
// posted to /Youxin/<module>.
package com.myapp.youxin.server;

import com.alibaba.fastjson.JSONObject;

public interface Module {
	JSONObject handle(String action, JSONObject req) throws Exception;
}
