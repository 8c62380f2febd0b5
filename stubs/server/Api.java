// Stand-in for the app's backend: the scripts the app calls, routed on their file name.
package server;

import static server.Backend.num;
import static server.Backend.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store.Img;
import server.Store.Item;
import server.Store.User;

/** Each script answers {status key: "ok", ...} or {status key: "error", error_desc [, error_type]}. */
class Api {

	/** A member who is not premium may send this many messages in any 24 hours (error_type 14 past it). */
	static final int MESSAGES_PER_DAY = 10;

	/** Script name → the status key of its reply. */
	private static final Map<String, String> STATUS = new HashMap<>();
	private static final Map<String, String> CONFIG = Map.of("pPushChats", "push_chats", "pPushMessages", "push_messages",
			"pPushLikedBy", "push_likedbys", "pPushAuth", "push_auth", "pPushAuthResponse", "push_auth_response",
			"pPushVisits", "push_visits", "pLocationType", "location_type");
	/** Notification texts {Spanish, English}; no commas, as the push payload needs. */
	private static final Map<String, String[]> TEXTS = Map.of(
			"follow", new String[] {"A %s le gustas", "%s likes you"},
			"visit", new String[] {"%s ha visitado tu perfil", "%s visited your profile"},
			"auth", new String[] {"%s quiere ver tus fotos privadas", "%s asks to see your private photos"},
			"auth_ok", new String[] {"%s te deja ver sus fotos privadas", "%s lets you see the private photos"},
			"message", new String[] {"%s te ha enviado un mensaje", "%s sent you a message"},
			"chat", new String[] {"%s te ha escrito en el chat", "%s wrote to you in the chat"});

	static {
		String[] pairs = ("createUser create_profileUser doLogin user_login forgotPassword forgot_password doLogout user_logout"
				+ " setUserInactive set_inactiveUser setUserOnline set_onlineUser setUserOffline set_offlineUser"
				+ " getProfileUser get_profileUser setValueForProfileField set_fieldValue getValuesForProfileField get_listFieldValues"
				+ " setValueForConfigField set_configValue getPeopleAround get_peopleAround getListILike get_listILike"
				+ " getListLikedBy get_listLikedBy getListVisits get_listVisits getListAffinities get_listAffinities"
				+ " getMessagesConversations get_listConversationMessages getChatConversations get_listConversationChats"
				+ " setUserLike set_likeUser setUserUnlike set_notLikeUser setUsersSetUnlike set_notLikeUser"
				+ " setUserBlock set_blockUser setUserUnblock set_unblockUser setUserVisited set_userVisited"
				+ " requestAuthUser request_authUser setUserAuth set_authUser getMessagesBetween get_listMessages"
				+ " sendMessage send_message setMessagesAsReadedForConversation set_messagesReaded getChatsBetween get_listChats"
				+ " sendChat send_chat uploadImageChat send_chat uploadVideoChat send_chat setChatsAsReadedForConversation set_chatsReaded"
				+ " uploadImage upload_image setImagePublic set_imagePublic setImagePrivate set_imagePrivate"
				+ " setImageAvatar set_imageAvatar deleteImage delete_image getListNotifications get_listNotifications"
				+ " setNotificationReaded set_notificationReaded setNotificationsSetAsReaded set_notificationReaded"
				+ " getSearchResults get_searchResults getPeopleForMeetings get_peopleMeetingsGame getSideMenuValues get_sideMenuValues"
				+ " register register sendFeedback feedback_sent denounceUser denounce_sent denounceImage denounce_sent").split(" ");
		for (int i = 0; i < pairs.length; i += 2) {
			STATUS.put(pairs[i], pairs[i + 1]);
		}
	}

	/** A refused request; type is the error_type the app checks (0: none sent). */
	private static class Refused extends RuntimeException {
		final int type;

		Refused(String desc, int type) {
			super(desc);
			this.type = type;
		}
	}

	/** The reply of a script, null for a name that is no script. */
	static Map<String, Object> call(String script, Form f) {
		String status = STATUS.get(script);
		if (status == null) {
			return null;
		}
		try {
			Map<String, Object> reply = o(status, "ok");
			reply.putAll(run(script, f));
			return reply;
		} catch (Refused e) {
			Map<String, Object> reply = o(status, "error", "error_desc", e.getMessage());
			if (e.type > 0) {
				reply.put("error_type", e.type);
			}
			return reply;
		}
	}

	private static Map<String, Object> run(String script, Form f) {
		switch (script) {
			case "createUser" -> {
				return createUser(f);
			}
			case "doLogin" -> {
				User u = byName(f.get("userName"));
				if (u == null || !u.password.equals(f.get("userPassword"))) {
					throw refused("Wrong name or password");
				}
				u.active = u.logged = u.online = 1;
				u.lastLogin = Store.now();
				u.language = f.get("userLanguage").isEmpty() ? u.language : f.get("userLanguage");
				u.config.put("mobileOS", f.get("mobileOS").isEmpty() ? u.config.get("mobileOS") : f.get("mobileOS"));
				return o("user", UserView.own(u));
			}
			case "forgotPassword" -> {
				User u = byName(f.get("userName"));
				if (u == null || u.email.isEmpty() || !u.email.equalsIgnoreCase(f.get("userEmail").trim())) {
					throw refused("The name and the e-mail do not match");
				}
				u.password = Store.guid().substring(0, 8).toLowerCase();
				Store.outbox.add(Map.of("to", u.email, "name", u.name, "password", u.password, "language", f.get("userLanguage")));
			}
			case "doLogout", "setUserOffline" -> me(f).logged = me(f).online = 0;
			case "setUserOnline" -> me(f).logged = me(f).online = 1;
			case "setUserInactive" -> me(f).active = me(f).logged = me(f).online = 0;
			case "getProfileUser" -> {
				return o("user", UserView.of(member(f.get("userGUID")), user(f.get("requesterGUID"))));
			}
			case "setValueForProfileField" -> profileField(me(f), f.get("fieldKey"), f.get("fieldValue"));
			case "getValuesForProfileField" -> {
				String[] guids = Store.CATALOGUE.get(f.get("fieldKey"));
				if (guids == null) {
					throw refused("No value list for " + f.get("fieldKey"));
				}
				List<Object> values = new ArrayList<>();
				for (String g : guids) {
					values.add(o("guid", g, "data", Store.title(g, Store.lang(Store.users.get(f.get("userGUID"))))));
				}
				return o("values", values);
			}
			case "setValueForConfigField" -> {
				String key = CONFIG.get(f.get("fieldKey"));
				int v = num(f.get("fieldValue"), -1);
				if (key == null || v < 0 || v > (key.equals("location_type") ? 2 : 1)) {
					throw refused("Wrong setting " + f.get("fieldKey") + "=" + f.get("fieldValue"));
				}
				me(f).config.put(key, v);
			}
			case "getPeopleAround" -> {
				User me = me(f);
				List<User> l = others(me);
				l.sort(Comparator.comparingDouble(u -> UserView.km(me, u)));
				return o("users", views(page(l, f.get("actualOffset"), 39), me));
			}
			case "getListILike", "getListLikedBy" -> {
				return o("users", views(page(Store.ends("like", me(f), script.equals("getListILike")), f.get("currentOffset"), 39), me(f)));
			}
			case "getListVisits" -> {
				List<Object> l = new ArrayList<>();
				for (User u : page(Store.ends("visit", me(f), false), f.get("currentOffset"), 39)) {
					Map<String, Object> v = UserView.of(u, me(f));
					v.put("list_data", o("timestamp", Store.rels.get(Store.key("visit", u, me(f)))));
					l.add(v);
				}
				return o("users", l);
			}
			case "getListAffinities" -> {
				return o("users", views(affinities(me(f)), me(f)));
			}
			case "getMessagesConversations" -> {
				return o("users_list", conversations(me(f), Store.messages, "unreaded_messages", f.get("currentOffset")));
			}
			case "getChatConversations" -> {
				return o("users_list", conversations(me(f), Store.chats, "unreaded_chats", f.get("currentOffset")));
			}
			case "setUserLike" -> {
				User u = other(me(f), f.get("likedUserGUID"));
				if (!Store.has("like", me(f), u)) {
					Store.put("like", me(f), u);
					notify(u, me(f), "follow");
				}
			}
			case "setUserUnlike", "setUsersSetUnlike" -> {
				for (String g : (f.get("unlikedUserGUID") + ";" + f.get("unlikedUsersSET")).split(";")) {
					Store.rels.remove("like " + me(f).guid + " " + g.trim());
				}
			}
			case "setUserBlock" -> Store.put("block", me(f), other(me(f), f.get("blockedUserGUID")));
			case "setUserUnblock" -> Store.rels.remove(Store.key("block", me(f), user(f.get("unblockedUserGUID"))));
			case "setUserVisited" -> {
				User u = other(me(f), f.get("visitedGUID"));
				Store.put("visit", me(f), u);
				notify(u, me(f), "visit");
			}
			case "requestAuthUser" -> {
				User u = reachable(me(f), f.get("askForUserGUID"));
				if (Store.has("request", me(f), u) || Store.has("grant", u, me(f))) {
					throw new Refused("You already asked " + u.name + " to see her private photos", 13);
				}
				Store.put("request", me(f), u);
				notify(u, me(f), "auth");
			}
			case "setUserAuth" -> {
				User u = user(f.get("authorizedGUID"));
				Store.put("grant", me(f), u);
				Store.rels.remove(Store.key("request", u, me(f)));
				for (Item n : Store.notes) {
					n.readed = n.guid.equals(f.get("notificationGUID")) ? 1 : n.readed;
				}
				notify(u, me(f), "auth_ok");
			}
			case "getMessagesBetween", "getChatsBetween" -> {
				boolean chats = script.equals("getChatsBetween");
				User p = user(f.get("partnerGUID"));
				List<Object> l = new ArrayList<>();
				for (Item i : page(between(chats ? Store.chats : Store.messages, me(f), p), f.get("currentOffset"), 15)) {
					l.add(chats ? chat(i) : o("message_text", i.text, "sender_guid", i.from, "receiver_guid", i.to,
							"is_readed", i.readed, "message_timestamp", i.time));
				}
				return o(chats ? "chat_list" : "message_list", l, "partner_profile", UserView.of(p, me(f)));
			}
			case "sendMessage" -> {
				User me = me(f), p = reachable(me, f.get("partnerGUID"));
				long since = Store.now() - 24 * 3600;
				if (me.premium == 0 && Store.messages.stream().filter(m -> m.from.equals(me.guid) && m.time > since).count() >= MESSAGES_PER_DAY) {
					throw new Refused("Without premium you may send " + MESSAGES_PER_DAY + " messages a day", 14);
				}
				add(Store.messages, me, p, "message", f.get("message"));
				notify(p, me, "message");
			}
			case "setMessagesAsReadedForConversation", "setChatsAsReadedForConversation" -> {
				User p = user(f.get("partnerGUID"));
				for (Item i : script.startsWith("setChats") ? Store.chats : Store.messages) {
					i.readed = i.from.equals(p.guid) && i.to.equals(me(f).guid) ? 1 : i.readed;
				}
			}
			case "sendChat" -> {
				return o("message", chat(sendChat(f, f.get("message"))));
			}
			case "uploadImageChat" -> {
				String name = fileName(f.get("imageName"), 1);
				Store.files.put("chat_images/" + name, upload(f, "tempFile_png"));
				return o("message", chat(sendChat(f, f.get("message").contains(">>IMG:") ? f.get("message") : ">>IMG:" + name + "<<")));
			}
			case "uploadVideoChat" -> {
				String name = fileName(f.get("videoName"), 5);
				Store.files.put("chat_videos/" + name, upload(f, "tempVideo_mp4"));
				Store.files.put("chat_videos/" + name.substring(0, name.length() - 4) + ".png", Backend.png(160, 120));
				return o("message", chat(sendChat(f, f.get("message").contains(">>VID:") ? f.get("message") : ">>VID:" + name + "<<")));
			}
			case "uploadImage" -> {
				Img i = addImage(me(f), upload(f, "tempFile_png"), "1".equals(f.get("isAvatar")), !"0".equals(f.get("isPublic")));
				Img a = UserView.avatar(me(f));
				return o("image_file", i.file, "image_guid", i.guid, "avatar_file", a == null ? "no_avatar" : a.file, "avatar_guid", a == null ? "" : a.guid);
			}
			case "setImagePublic" -> image(f).pub = 1;
			case "setImagePrivate" -> {
				if (image(f).avatar == 1) {
					throw refused("The avatar stays public");
				}
				image(f).pub = 0;
			}
			case "setImageAvatar" -> {
				Img a = image(f);
				if (!f.get("userGUID").isEmpty() && !f.get("userGUID").equals(a.owner)) {
					throw refused("That picture is not yours");
				}
				for (Img i : user(a.owner).images) {
					i.avatar = i == a ? 1 : 0;
				}
				a.pub = 1;
			}
			case "deleteImage" -> {
				Img i = image(f);
				user(i.owner).images.remove(i);
				Store.files.remove("user_images/" + i.file);
			}
			case "getListNotifications" -> {
				List<Object> l = new ArrayList<>();
				for (Item i : notifications(me(f))) {
					l.add(o("notification_guid", i.guid, "notification_sender", i.from, "notification_type", i.type,
							"notification_text", i.text, "notification_timestamp", String.valueOf(i.time)));
				}
				return o("notifications_list", l);
			}
			case "setNotificationReaded", "setNotificationsSetAsReaded" -> {
				for (String g : (f.get("notificationGUID") + ";" + f.get("notificationSET")).split(";")) {
					if (!g.isBlank()) {
						Store.notes.stream().filter(n -> n.guid.equals(g.trim())).findFirst().orElseThrow(() -> refused("Unknown notification")).readed = 1;
					}
				}
			}
			case "getSearchResults" -> {
				return o("users", views(page(search(me(f), f.get("params").trim()), f.get("currentOffset"), 39), me(f)));
			}
			case "getPeopleForMeetings" -> {
				User me = me(f);
				List<User> l = others(me);
				l.removeIf(u -> Store.has("like", me, u));
				int from = l.isEmpty() ? 0 : Math.max(0, num(f.get("currentOffset"), 0)) % l.size();
				return o("users", views(l.subList(from, Math.min(from + 20, l.size())), me));
			}
			case "getSideMenuValues" -> {
				User me = me(f);
				int status = num(f.get("userStatus"), me.status);
				List<User> like = Store.ends("like", me, true), by = Store.ends("like", me, false), visits = Store.ends("visit", me, false);
				List<User> aff = affinities(me);
				return o("values_list", o("unreaded_chats", unread(Store.chats, me), "unreaded_messages", unread(Store.messages, me),
						"total_iLike", like.size(), "iLike_sameStatus", same(like, status),
						"total_likedBy", by.size(), "likedBy_sameStatus", same(by, status),
						"total_visits", visits.size(), "visits_sameStatus", same(visits, status),
						"total_affinities", aff.size(), "affinities_sameStatus", same(aff, status),
						"unreaded_notifications", notifications(me).size()));
			}
			case "register" -> {
				if (f.get("name").isBlank() || f.get("regId").isBlank()) {
					throw refused("name and regId are needed");
				}
				Store.pushIds.put(f.get("name"), f.get("regId"));
			}
			case "sendFeedback" -> Store.feedback.add(new HashMap<>(f.fields));
			case "denounceUser", "denounceImage" -> {
				Map<String, String> report = new HashMap<>(f.fields);
				report.put("script", script);
				Store.reports.add(report);
			}
		}
		return o();
	}

	private static Map<String, Object> createUser(Form f) {
		String name = f.get("userName").trim();
		if (name.isEmpty() || f.get("userPassword").isEmpty()) {
			throw refused("A name and a password are needed");
		}
		if (byName(name) != null) {
			throw refused("The name " + name + " is already taken");
		}
		User u = new User();
		u.name = name;
		u.password = f.get("userPassword");
		u.email = f.get("userEmail").trim();
		u.language = f.get("userLanguage");
		u.gender = f.get("userGender");
		u.searching = f.get("userSearching");
		u.birthdate = num(f.get("userBirthdate"), 0);
		u.location = f.get("userLocation").isBlank() ? Store.NO_LOCATION : f.get("userLocation");
		u.city = f.get("userCity");
		u.state = f.get("userState");
		for (String k : new String[] {"location_type", "push_auth", "push_auth_response", "push_chats", "push_likedbys", "push_messages", "push_visits"}) {
			u.config.put(k, 1);
		}
		u.config.put("mobileOS", f.get("mobileOS"));
		Store.users.put(u.guid, u);
		if (f.files.get("tempFile_png") != null) {
			addImage(u, f.files.get("tempFile_png"), true, true);
		}
		return o("user", UserView.own(u));
	}

	/** setValueForProfileField: the data fields, the purchase (pPremium), or a profile field (pick-list values as GUIDs). */
	private static void profileField(User u, String key, String value) {
		switch (key) {
			case "pLocation" -> {
				if (UserView.point(value) == null && !value.equals(Store.NO_LOCATION)) {
					throw refused("A location is \"lat,lon\"");
				}
				u.location = value;
			}
			case "pStatus" -> {
				int status = num(value, -1);
				if (status < 0 || status > 2) {
					throw refused("The status is 0, 1 or 2");
				}
				u.status = status;
			}
			case "pEmail" -> u.email = value.trim();
			case "pPassword", "pPremium" -> {
				if (value.isEmpty()) {
					throw refused(key.equals("pPremium") ? "No purchase token" : "The password is empty");
				}
				u.password = key.equals("pPassword") ? value : u.password;
				u.premium = key.equals("pPremium") ? 1 : u.premium;
			}
			case "pSearching" -> u.searching = value;
			case "pAboutme", "pJob", "pCompany" -> u.fields.put(key, value);
			default -> {
				if (!Store.CATALOGUE.containsKey(key)) {
					throw refused("Unknown field " + key);
				}
				for (String g : value.split(",")) {
					if (!g.isEmpty() && !List.of(Store.CATALOGUE.get(key)).contains(g)) {
						throw refused("Unknown value " + g + " for " + key);
					}
				}
				u.fields.put(key, value);
			}
		}
	}

	/** A name search (a plain text) or a filter (a JSON object: age range, pick-list GUIDs, pStatus, pDistance); newest members first. */
	private static List<User> search(User me, String params) {
		List<User> l = others(me);
		Collections.reverse(l);
		if (!params.startsWith("{")) {
			l.removeIf(u -> !u.name.toLowerCase().contains(params.toLowerCase()));
			return l;
		}
		Map<String, String> q = Backend.flatJson(params);
		int from = num(q.get("pAgeFrom"), 0), to = num(q.get("pAgeTo"), 999), status = num(q.get("pStatus"), -1);
		double km;
		try {
			km = Double.parseDouble(q.getOrDefault("pDistance", "").replace(',', '.').replaceAll("[^0-9.]", ""));
		} catch (NumberFormatException e) {
			km = Double.MAX_VALUE;
		}
		double most = km;
		l.removeIf(u -> {
			boolean out = UserView.age(u) < from || UserView.age(u) > to || status >= 0 && u.status != status || UserView.km(me, u) > most;
			for (Map.Entry<String, String> e : q.entrySet()) {
				out |= Store.CATALOGUE.containsKey(e.getKey()) && !e.getValue().isEmpty() && !e.getValue().equals(u.fields.get(e.getKey()));
			}
			return out;
		});
		return l;
	}

	/** Partners of my conversations, last activity first, with its time and the unread count. */
	private static List<Object> conversations(User me, List<Item> items, String unreadKey, String offset) {
		Map<User, Item> last = new LinkedHashMap<>();
		for (Item i : items) {
			User p = Store.users.get(i.from.equals(me.guid) ? i.to : i.to.equals(me.guid) ? i.from : "");
			if (p != null && p.active == 1) {
				last.remove(p);
				last.put(p, i);
			}
		}
		List<User> partners = new ArrayList<>(last.keySet());
		Collections.reverse(partners);
		List<Object> l = new ArrayList<>();
		for (User p : page(partners, offset, 21)) {
			Map<String, Object> v = UserView.of(p, me);
			v.put("timestamp", last.get(p).time);
			v.put(unreadKey, items.stream().filter(i -> i.from.equals(p.guid) && i.to.equals(me.guid) && i.readed == 0).count());
			l.add(v);
		}
		return l;
	}

	/** Stores a chat from userGUID to receiverGUID under the client's messageGUID; a resend returns the stored one. */
	private static Item sendChat(Form f, String text) {
		User me = me(f), p = reachable(me, f.get("receiverGUID"));
		for (Item i : Store.chats) {
			if (i.guid.equals(f.get("messageGUID"))) {
				return i;
			}
		}
		Item i = add(Store.chats, me, p, "chat", text);
		i.guid = f.get("messageGUID").isBlank() ? i.guid : f.get("messageGUID");
		notify(p, me, "chat");
		return i;
	}

	private static Map<String, Object> chat(Item i) {
		return o("chat_guid", i.guid, "chat_text", i.text, "chat_timestamp", i.time, "sender_guid", i.from,
				"receiver_guid", i.to, "is_readed", i.readed, "is_sent", 1);
	}

	private static Item add(List<Item> items, User from, User to, String type, String text) {
		Item i = new Item();
		i.from = from.guid;
		i.to = to.guid;
		i.type = type;
		i.text = text;
		items.add(i);
		return i;
	}

	private static void notify(User to, User from, String type) {
		add(Store.notes, from, to, type, String.format(TEXTS.get(type)[Store.lang(to)], from.name));
	}

	/** My unread notifications from active members, newest first. */
	private static List<Item> notifications(User me) {
		List<Item> l = new ArrayList<>();
		for (Item i : Store.notes) {
			if (i.to.equals(me.guid) && i.readed == 0 && Store.users.get(i.from).active == 1) {
				l.add(0, i);
			}
		}
		return l;
	}

	private static long unread(List<Item> items, User me) {
		return items.stream().filter(i -> i.to.equals(me.guid) && i.readed == 0 && Store.users.get(i.from).active == 1).count();
	}

	private static long same(List<User> l, int status) {
		return l.stream().filter(u -> u.status == status).count();
	}

	/** The items between a and b both ways, newest first. */
	private static List<Item> between(List<Item> items, User a, User b) {
		List<Item> l = new ArrayList<>();
		for (Item i : items) {
			if (i.from.equals(a.guid) && i.to.equals(b.guid) || i.from.equals(b.guid) && i.to.equals(a.guid)) {
				l.add(0, i);
			}
		}
		return l;
	}

	/** Members I like who like me too. */
	private static List<User> affinities(User me) {
		List<User> l = Store.ends("like", me, true);
		l.removeIf(u -> !Store.has("like", u, me));
		return l;
	}

	private static Img addImage(User u, byte[] bytes, boolean avatar, boolean pub) {
		Img i = new Img();
		i.owner = u.guid;
		i.file = i.guid.replace("-", "").toLowerCase() + ".png";
		i.pub = pub || avatar ? 1 : 0;
		Store.files.put("user_images/" + i.file, bytes);
		u.images.add(i);
		for (Img other : u.images) {
			other.avatar = avatar ? (other == i ? 1 : 0) : other.avatar;
		}
		return i;
	}

	private static Img image(Form f) {
		for (User u : Store.users.values()) {
			for (Img i : u.images) {
				if (i.guid.equals(f.get("imageGUID"))) {
					return i;
				}
			}
		}
		throw refused("Unknown picture");
	}

	private static byte[] upload(Form f, String part) {
		byte[] b = f.files.get(part);
		if (b == null) {
			throw refused("No file in " + part);
		}
		return b;
	}

	/** A client-chosen file name without any folder, at least min characters long. */
	private static String fileName(String name, int min) {
		String n = name.substring(name.lastIndexOf('/') + 1).trim();
		if (n.length() < min) {
			throw refused("No file name");
		}
		return n;
	}

	private static <T> List<T> page(List<T> l, String offset, int size) {
		int from = Math.min(Math.max(0, num(offset, 0)), l.size());
		return new ArrayList<>(l.subList(from, Math.min(from + size, l.size())));
	}

	private static List<Object> views(List<User> l, User viewer) {
		List<Object> out = new ArrayList<>();
		for (User u : l) {
			out.add(UserView.of(u, viewer));
		}
		return out;
	}

	/** Active members other than me, oldest account first. */
	private static List<User> others(User me) {
		List<User> l = new ArrayList<>();
		for (User u : Store.users.values()) {
			if (u.active == 1 && u != me) {
				l.add(u);
			}
		}
		return l;
	}

	private static User byName(String name) {
		for (User u : Store.users.values()) {
			if (u.name.equalsIgnoreCase(name.trim())) {
				return u;
			}
		}
		return null;
	}

	private static User me(Form f) {
		return user(f.get("userGUID"));
	}

	private static User user(String guid) {
		User u = Store.users.get(guid);
		if (u == null) {
			throw refused("Unknown member " + guid);
		}
		return u;
	}

	/** An active member. */
	private static User member(String guid) {
		User u = user(guid);
		if (u.active == 0) {
			throw refused("This member left");
		}
		return u;
	}

	/** An active member other than me. */
	private static User other(User me, String guid) {
		User u = member(guid);
		if (u == me) {
			throw refused("Not with yourself");
		}
		return u;
	}

	/** An active member other than me who has not blocked me. */
	private static User reachable(User me, String guid) {
		User u = other(me, guid);
		if (Store.has("block", u, me)) {
			throw refused(u.name + " has blocked you");
		}
		return u;
	}

	private static Refused refused(String desc) {
		return new Refused(desc, 0);
	}
}
