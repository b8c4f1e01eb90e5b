/*
 * A checked exception that only passes its message on to Exception. Callers must catch it or
 * declare it.
 */
package com.xiaomi.gamecenter.channel.apk.zip;

public class ChannelExistsException extends Exception {

	public ChannelExistsException(String message) {
		super(message);
	}
}
