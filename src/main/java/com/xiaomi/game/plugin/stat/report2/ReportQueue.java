package com.xiaomi.game.plugin.stat.report2;

import android.content.Context;

/**
 * the crash reporter's queue: holds the context and the upload policy it is given
 */
class ReportQueue {
	final Context context;
	final int uploadPolicy;

	ReportQueue(Context context, int uploadPolicy) {
		this.context = context;
		this.uploadPolicy = uploadPolicy;
	}
}
