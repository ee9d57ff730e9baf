/*
 * File transfer task that takes its context and file description from the caller and serves images
 * from HostUtil's image host.
 */
package com.myapp.youxin.action;

import android.content.Context;

import com.telvitor.cmn.action.BaseFileTask;
import com.telvitor.cmn.bean.FileURL;

public class FileTask extends BaseFileTask {

	public FileTask(Context context, FileURL fu) {
		super(context, fu);
 	}

	@Override
	protected String getImageHost() {
 		return HostUtil.getImageHost();
	}

}
