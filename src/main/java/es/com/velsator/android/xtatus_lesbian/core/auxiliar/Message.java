/*
 * Holds one chat message: its text, display time, both participants' names and a flag.
 * MessagesArrayAdapter treats flag 1 as a message sent by the local user and any other value as
 * one from the other user.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

public class Message {

	public String msg;
	public String time;
	public String me;
	public String you;
	public int flag;

	public Message(int flag, String msg, String time, String me, String you) {
		this.msg = msg;
		this.time = time;
		this.flag = flag;
		this.me = me;
		this.you = you;
	}
	
	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}
	
	public String getTime() {
		return time;
	}

	public String getMe() {
		return me;
	}

	public String getYou() {
		return you;
	}
	
	public void setMsg(String str) {
		this.msg = str;
	}
	
	public void setTime(String str) {
		this.time = str;
	}
	
	public void setFlag(int i) {
		this.flag = i;
	}
	
	public void setMe(String str) {
		this.me = str;
	}
	
	public void setYou(String str) {
		this.you = str;
	}

}
