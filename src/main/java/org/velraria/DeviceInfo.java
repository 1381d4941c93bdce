/*
 * Returns the id from b.a(ctx)'s result, or a fixed string of 24 'f' characters when the result or
 * its id is null.
 */
package org.velraria;

import android.content.Context;

import com.a.a.c.b;

public final class DeviceInfo {

	/** 获取设备 id，获取失败返回 全 f */
	public static String getDeviceId(Context ctx) {
		com.a.a.c.a_2 info = b.a(ctx);
		if (info != null && info.e() != null) {
			return info.e();
		}
		return "ffffffffffffffffffffffff";
	}
}
