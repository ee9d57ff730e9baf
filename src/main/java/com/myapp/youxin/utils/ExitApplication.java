package com.myapp.youxin.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 退出程序:记录打开的Activity,exit时全部关闭;
 * push/pop的栈用于一次关闭一串页面(如群组资料→编辑群组)
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private LinkedList<Activity> stack = new LinkedList<Activity>();

	private ExitApplication() {
	}

	/**
	 * Created lazily; synchronized so two threads cannot create two instances.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null)
			instance = new ExitApplication();
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList)
			activity.finish();
		activityList.clear();
	}

	public void push(Activity activity) {
		stack.push(activity);
	}

	/**
	 * Popping an empty stack is ignored instead of throwing NoSuchElementException.
	 */
	public void pop() {
		if (!stack.isEmpty())
			stack.pop();
	}

	/**
	 * 关闭栈中所有页面
	 */
	public void exitFromStack() {
		// Finishes the most recently pushed page first and leaves the stack empty.
		while (!stack.isEmpty())
			stack.pop().finish();
	}
}
