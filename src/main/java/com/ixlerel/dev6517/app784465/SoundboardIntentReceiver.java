/*
 * Accepts any broadcast delivered to it and does nothing with it, since onReceive is empty.
 */
package com.ixlerel.dev6517.app784465;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver extends BroadcastReceiver {

	/**
	 * Constructor
	 */
	public SoundboardIntentReceiver() {
	}

	/**
	 * BroadcastReceiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
