/*
 * Broadcast receiver that starts SecurityService when power is connected or boot completes.
 */
package com.zendanor.ioffline.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class USBConnectReciever extends BroadcastReceiver {
	
	SecurityService mSecurityService;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		// Power-disconnected intents are matched but do nothing; any other action is ignored.
		if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			Intent in = new Intent(context, SecurityService.class);
			context.startService(in);
		}else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
			
		}
	}
}
