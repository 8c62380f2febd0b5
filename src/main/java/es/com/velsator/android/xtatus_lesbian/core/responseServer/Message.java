/*
 * Gson mapping of one message, with its text, sender and receiver guids, a read flag and a
 * timestamp.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

public class Message {

	@SerializedName("message_text") public String message_text;
	@SerializedName("sender_guid") public String sender_guid;
	@SerializedName("receiver_guid") public String receiver_guid;
	@SerializedName("is_readed") public int is_readed;
	/**
	 * Boxed Long, so it stays null when the key is absent.
	 */
	@SerializedName("message_timestamp") public Long message_timestamp;
}
