/*
 * Static logging entry points: each replaces a null tag with an empty string and a null message
 * with "null", writes to Android Log only while com.tencent.bugly.e.c is true, then always passes
 * a one-letter level, the tag and the content to aq.a.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

import com.tencent.bugly.a.aq;

/**
 * bugly log相关方法入口类
 * Basic logging operations:
 * verbose / debug / info / warning / error
 *
 */
public class b
{
	public static void a(String tag, String msg)
	{
		// The substitutions keep the null message visible as the text "null" instead of being
		// dropped.
		if (tag == null)
			tag = "";
		if (msg == null)
			msg = "null";
		if (com.tencent.bugly.e.c)
		{
			Log.v(tag, msg);
		}
		aq.a("V", tag, msg);
	}

	public static void b(String tag, String msg)
	{
		if (tag == null)
			tag = "";
		if (msg == null)
			msg = "null";
		if (com.tencent.bugly.e.c)
		{
			Log.d(tag, msg);
		}
		aq.a("D", tag, msg);
	}

	public static void c(String tag, String msg)
	{
		if (tag == null)
			tag = "";
		if (msg == null)
			msg = "null";
		if (com.tencent.bugly.e.c)
		{
			Log.i(tag, msg);
		}
		aq.a("I", tag, msg);
	}

	public static void d(String tag, String msg)
	{
		if (tag == null)
			tag = "";
		if (msg == null)
			msg = "null";
		if (com.tencent.bugly.e.c)
		{
			Log.w(tag, msg);
		}
		aq.a("W", tag, msg);
	}

	public static void e(String tag, String msg)
	{
		if (tag == null)
			tag = "";
		if (msg == null)
			msg = "null";
		if (com.tencent.bugly.e.c)
		{
			Log.e(tag, msg);
		}
		aq.a("E", tag, msg);
	}

	/**
	 * Logs at error level, but aq.a receives the throwable in place of the message.
	 */
	public static void a(String tag, String msg, Throwable tr)
	{
		if (tag == null)
			tag = "";
		if (msg == null)
			msg = "null";
		if (com.tencent.bugly.e.c)
		{
			Log.e(tag, msg, tr);
		}
		aq.a("E", tag, tr);
	}

	/**
	 * 将整数设置传给日志写入器
	 */
	public static void a(int value)
	{
		// Forwarded unchanged, with no range check.
		aq.a(value);
	}
}
