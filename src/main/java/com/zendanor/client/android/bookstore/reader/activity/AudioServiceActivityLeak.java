/*
 * Wraps a Context so that requests for the audio service are answered by the application context,
 * while every other system service comes from the wrapped context.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A Context wrapper to prevent service connection leak in AudioService.
 */
public class AudioServiceActivityLeak extends ContextWrapper {

	AudioServiceActivityLeak(Context base) {
		super(base);
	}

	public static ContextWrapper preventLeakOf(Context base) {
		return new AudioServiceActivityLeak(base);
	}

	@Override
	public Object getSystemService(String name) {
		if (Context.AUDIO_SERVICE.equals(name))
			return getApplicationContext().getSystemService(name);
		return super.getSystemService(name);
	}
}
