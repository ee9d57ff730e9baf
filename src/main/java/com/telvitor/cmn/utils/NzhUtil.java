/*
 * Static helpers for the UI layer. They convert loosely typed values to int, long, float or
 * String, falling back to 0 or "" instead of throwing. They also turn timestamps and yyyy-MM-dd
 * birthdays into relative times, ages and star signs, crop bitmaps to a circle, and wrap small
 * Android system calls. getTime, birthdayToTime and getAge share one static yyyy-MM-dd formatter.
 * getPath and getPaths read the "photos" extra of a result Intent as a JSON array of strings.
 */
package com.telvitor.cmn.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Nzh常用静态方法
 * 
 */
@SuppressLint("SimpleDateFormat")
public class NzhUtil {

	/**
	 * Shared yyyy-MM-dd pattern used by getTime, birthdayToTime and getAge.
	 */
	private static SimpleDateFormat format ;
	static{
		format = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * 传一个毫秒时间戳,获得相对现在的称呼
	 * @return
	 */
	public static String getTime(Object obj){
		long time = 0;
		try {
			// Any value that is not a Long, null included, leaves time at 0. The gap is then far
			// over three days, so the method formats the epoch date.
			time =  (Long) obj;
		} catch (Exception e) {}
		
		long now = System.currentTimeMillis(); //获取当前毫秒数
		long cut = (now - time) / 1000; //相差多少秒
		// Worked cut values: 90 gives "1分钟前", 7200 gives "2小时前", and exactly 259200 still gives
		// "3天前". 259201 falls through to the yyyy-MM-dd date. Future timestamps give cut <= 0 and
		// "刚刚".
		return cut <= 0 ? "刚刚" : (cut < 60 ? "1分钟内" : (cut < 3600 ? (cut / 60 + "分钟前")
				: ( cut < 86400 ? (cut / 3600 + "小时前") : ( cut <= 259200 ? (cut / 86400 + "天前") : format.format(new Date(time))))));
	}
	
	/**
	 * 生日字符串转时间
	 * @param birthday
	 * @return
	 */
	public static Date birthdayToTime(String birthday) {
		Date date;
		try {
			date = format.parse(birthday);
		} catch (Exception e) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -18); // 往前退18,相当于变成18岁了
			date = cal.getTime();
		}
		return date;
	}

	/**
	 * 根据传入的生日计算其年龄
	 * @param birthday
	 * @return
	 */
	public static int getAge(String birthday) {
		int age = 0;
		if (birthday == null)
			return age;

		Calendar cal = Calendar.getInstance();

		if (cal.before(birthday)) {
			return age;
		}

		int yearNow = cal.get(Calendar.YEAR); // 当前年份
		int monthNow = cal.get(Calendar.MONTH) + 1; // 当前月份
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期

		try {
			cal.setTime(format.parse(birthday));
		} catch (ParseException e) {
			return age;
		}
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		// Subtracting the years alone overcounts until this year's birthday arrives. With the
		// birthday on month 5 day 10 and today month 5 day 9, a difference of 30 becomes 29.
		age = yearNow - yearBirth; // 计算整岁数

		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) { // 当前日期在生日之前，年龄减一
					age--;
				}
			} else {
				age--;
			}
		}

		// A birthday later this year or in the future would give a negative age, so it is clamped
		// to 0.
		if (age < 0) {
			age = 0;
		}
		
		return age;
	}

	public static String getString(Object obj){
		return obj == null ? "" : obj.toString();
	}
	
	/**
	 * Only Integer instances convert; a String such as "5" returns 0 here, unlike toInt.
	 */
	public static int getInt(Object obj){
		int result = 0;
		try {
			if(obj instanceof Integer){
				result = (Integer) obj;
			}
		} catch (Exception e) {}
		
		return result;
	}

	/**
	 * 生成圆形Bitmap(请自行手动回收传入的原bitmap)
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap){
		Bitmap output = null;
		if (bitmap == null) {
			return output;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= 0 || height <= 0) {
			return output;
		}
		// The output is a square whose side is the shorter edge, so the circle fits it exactly.
		int ovalLen = Math.min(width, height);
		// 取正方形:
		Rect src = new Rect((width - ovalLen)/2, (height - ovalLen)/2, (width - ovalLen)/2, (height - ovalLen)/2);
		
		output = Bitmap.createBitmap(ovalLen, ovalLen, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		Bitmap temp = Bitmap.createBitmap(bitmap, src.left, src.top, ovalLen, ovalLen, null, true);
		Path path = new Path();
		path.addOval(new RectF(0, 0, ovalLen, ovalLen), Path.Direction.CW);
		// 圆形路径只是为了限制圆形裁剪范围.
		BitmapShader tempShader = new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// temp and the oval are both ovalLen square, so the shader maps pixels one-to-one; CLAMP
		// would only matter outside temp's bounds.
		paint.setShader(tempShader);
		
		// The ARGB_8888 output starts transparent, so drawing only the oval leaves the corners
		// outside the circle transparent.
		canvas.drawPath(path, paint);
		// createBitmap hands back the caller's bitmap itself when it is already square and immutable.
		if (temp != bitmap) {
			temp.recycle();
		}
		return output;
	}
	
	/**
	 * 根据日期返回星座
	 * @param str yyyy-MM-dd
	 * @return
	 */
	public static String getConstellation(String str) {
        
        String[] constellationArr = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
        // Entry m is the first day of 0-based month m that belongs to constellationArr[m], and
        // earlier days belong to the previous sign. Feb 10 is month 1, and 10 < 19 moves it to
        // index 0, 水瓶座. Jan 5 becomes -1 and maps to index 11.
        int[] constellationEdgeDay = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23,
                22 };
        
        if (str == null || str.equals("")) {
        	return "";
        }
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // 确定星座
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // 确定月(从0开始)
        int month = cal.get(Calendar.MONTH);  
        // 确定日
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (day < constellationEdgeDay[month]) {
            month = month - 1;
        }
        
        String result = "";
        if (month >= 0) {
        	 result = constellationArr[month];
        }else{
        	// 默认返回魔羯座
            result = constellationArr[11];
        }
        
        return result;
	}
	
	/**
	 * Long型时间戳转时间字符串
	 * @param time
	 * @param formatStr
	 * @return
	 */
	public static String timeToString(Object time, String formatStr)
	{
		// Null or non-numeric input returns this fixed text whatever formatStr is.
		if(time == null)return "0000-00-00";
		long date = 0L;
		if (time instanceof Long) {
			date = (Long) time;
		} else {
			try {
				// Numeric Strings and other boxed numbers whose toString parses as a long are
				// accepted here.
				date = Long.parseLong(time.toString());
			} catch (Exception e) {
				return "0000-00-00";
			}
		}

		// An invalid formatStr makes SimpleDateFormat throw IllegalArgumentException, which is not
		// caught.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);

		return sdf.format(new Date(date));

	}
	
	public static int getAndroidSDKVersion() {
        int version = 8;
        try {
            // Build.VERSION.SDK is a String, so it is parsed; if that fails, 8 is returned.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {}
        return version;
    }
	
	public static void setKeyGone(Activity act,View view){
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@SuppressWarnings("static-access")
	public static void vibrator(Activity act){
		Vibrator vibrator = (Vibrator)act.getSystemService(act.VIBRATOR_SERVICE);
		// Waits 0 ms, then vibrates for 20 ms; the repeat index -1 plays the pattern once.
		long pattern[] = { 0, 20 };
		vibrator.vibrate(pattern, -1);
	}
	

	public static BitmapDrawable getDrawable(Context c, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha channel, halving memory compared with
		// ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = c.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new BitmapDrawable(c.getResources(), bitmap);
	}
	
	public static String getVip(int vip){
		// 20 and above shows permanent, 12 to 19 shows a year, and anything else shows the number,
		// e.g. 3 gives " VIP3 ". Every result is padded with spaces.
		return vip >= 20 ? " VIP永久 " 
				: (vip >= 12 ? " VIP年 " :  " VIP" + vip + " " );
	}
	
	/**
	 * false空,true有东西
	 * @param obj
	 * @return
	 */
	public static boolean checkObj(Object obj){
		// Only null and the empty String count as empty; " " and empty collections return true.
		return !(obj == null || (obj instanceof String && "".equals(obj.toString())));
	}
	
	public static String toString(Object o){
		// Values that are not Strings are serialized to JSON with fastjson instead of toString.
		return o == null ? "" 
				: (o instanceof String ? o.toString() : JSON.toJSONString(o));
	}
	
	public static String getPath(Intent data) {
		String s = data.getStringExtra("photos");
		List<String> list = JSON.parseArray(s, String.class);
		// Returns the first photo path, or "" when the JSON array is empty.
		return list.size() > 0 ? list.get(0) : "";
	}
	
	public static List<String> getPaths(Intent data) {
		String s = data.getStringExtra("photos");
		List<String> list = JSON.parseArray(s, String.class);
		return list ;
	}
	
	public static int toInt(Object o){
		int result = 0;
		if(o != null){
			if(o instanceof Integer){
				result = (Integer) o;
			}else{
				try {
					// Parses the toString form, so "12" gives 12, while "12.5" or "abc" gives 0.
					result = Integer.parseInt(o.toString());
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	public static float toFloat(Object o){
		// Goes through toString(Object), so null becomes "" and fails to parse, giving 0.0.
		String strVal = toString(o);
		float result = 0.0F;
		try {
			result = Float.parseFloat(strVal);
		} catch (Exception e) {}
		return result;
	}
	
	public static float getPercent(float all,float part,int scale){
		float result = 0;
		if(all != 0){
			// Example: all 3, part 1, scale 2 gives 33.333... rounded half-up to 33.33. all 0
			// skips the division and returns 0.
			float feny = part / all * 100;
			BigDecimal b = new BigDecimal(feny);
			result = b.setScale(scale,BigDecimal.ROUND_HALF_UP).floatValue();
		}
		return result;
	}
	
	/**
	 * 字符串用某此表达式拼接
	 * @param list
	 * @param expr
	 * @return
	 */
	public static String joinByExpr(List<String> list,String expr){
		StringBuilder sb = new StringBuilder();
		for (String str : list) {
			// Every element gets expr in front, and then the single leading expr is removed.
			// ["a","b"] with "," gives ",a,b" and then "a,b"; an empty list gives "".
			sb.append(expr).append(str);
		}
		if(sb.length() > 0)sb.delete(0, expr.length());
		return sb.toString();
	}
	
	public static long toLong(Object o){
		long result = 0L;
		if (o != null) {
			if (o instanceof Long) {
				result = (Long) o;
			} else {
				try {
					// Concatenating with "" lets an Integer 5 parse to 5, while text such as "abc"
					// leaves 0.
					result = Long.parseLong(""+o);
				} catch (Exception e) {}
			}
		}
		return result;
	}

}
