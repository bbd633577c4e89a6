/*
 * Handles a broadcast by reading its integer "flag" extra and starting one of two town-health
 * notification services. A flag of 1 starts the first service and 2 starts the second; any other
 * value does nothing.
 */
package com.o2o.hkday.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.o2o.hkday.service.TownHealthNotiOneService;
import com.o2o.hkday.service.TownHealthNotiTwoService;

public class TownHealthAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 根据flag决定启动哪个通知服务
		int flag = intent.getIntExtra("flag",0);
		
		switch (flag){
			case 1:
				Intent i = new Intent(context, TownHealthNotiOneService.class);
				context.startService(i);
				break;
			case 2:
				Intent i2 = new Intent(context, TownHealthNotiTwoService.class);
				context.startService(i2);
				break;
			default:
				break;
		}
	}
}
