/*
 * Stand-in for Google Play services' GCM client (com.google.android.gms), plain and local: the
 * registration id is made from the sender id and the package; an empty sender id is refused, and
 * so is every registration while the service is set unreachable.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	/** Whether the GCM service can be reached. */
	public static boolean serviceAvailable = true;

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (!serviceAvailable) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		return "APA91" + Integer.toHexString((mContext.getPackageName() + ":" + senderIds[0]).hashCode());
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
