/*
 * Gson mapping of one chat entry from a server response, with each field bound to its JSON key;
 * ListChatsBetween holds a list of these.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

public class Chat {

	@SerializedName("chat_guid")
	public String chat_guid;

	@SerializedName("chat_text")
	public String chat_text;

	@SerializedName("chat_timestamp")
	public Long chat_timestamp;

	@SerializedName("sender_guid")
	public String sender_guid;

	@SerializedName("receiver_guid")
	public String receiver_guid;

	/**
	 * Held as an int rather than a boolean, so it keeps whatever number the server sends under
	 * this key.
	 */
	@SerializedName("is_readed")
	public int is_readed;

	@SerializedName("is_sent")
	public int is_sent;

	/**
	 * Copies each argument straight into its field without checks; the boxed chat_timestamp may be
	 * null.
	 */
	public Chat(String chat_guid, String chat_text, Long chat_timestamp,
                String sender_guid, String receiver_guid, int is_readed, int is_sent) {
		super();
		this.chat_guid = chat_guid;
		this.chat_text = chat_text;
		this.chat_timestamp = chat_timestamp;
		this.sender_guid = sender_guid;
		this.receiver_guid = receiver_guid;
		this.is_readed = is_readed;
		this.is_sent = is_sent;
	}
}
