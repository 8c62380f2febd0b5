// Stand-in for the app's backend: the data it keeps, all in memory.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Members, pictures, relations, messages, chats, notifications and the logs. Callers hold the Store.class lock. */
class Store {

	static final String NO_LOCATION = "userLocation_noLocation";

	static class User {
		String guid = guid(), name, password, email, language, gender, searching, location, city, state, mobileOS;
		long birthdate, created = now(), lastLogin = created;
		int status, logged = 1, online = 1, active = 1, premium;
		/** Profile key (pHeight, pHobbies, pJob...) → typed text or value GUIDs joined by ",". */
		final Map<String, String> fields = new HashMap<>();
		/** push_* flags and location_type, as the config.config object shows them. */
		final Map<String, Object> config = new LinkedHashMap<>();
		final List<Img> images = new ArrayList<>();
	}

	static class Img {
		String guid = guid(), owner, file;
		int avatar, pub;
	}

	/** A message, a chat or a notification: from whom to whom, what, when, read or not. */
	static class Item {
		String guid = guid(), from, to, type, text;
		long time = now();
		int readed;
	}

	static final Map<String, User> users = new LinkedHashMap<>();
	/** "like A B", "visit A B", "block A B", "request A B", "grant A B" → time; kept in time order. */
	static final Map<String, Long> rels = new LinkedHashMap<>();
	static final List<Item> messages = new ArrayList<>(), chats = new ArrayList<>(), notes = new ArrayList<>();
	/** "user_images/x.png", "chat_images/y.png", "chat_videos/z.mp4" → bytes. */
	static final Map<String, byte[]> files = new HashMap<>();
	static final List<Map<String, String>> feedback = new ArrayList<>(), reports = new ArrayList<>(), outbox = new ArrayList<>();
	static final Map<String, String> pushIds = new HashMap<>();
	/** Script file name → "http" or "https", as its last request came. */
	static final Map<String, String> schemes = new HashMap<>();

	static void clear() {
		users.clear(); rels.clear(); messages.clear(); chats.clear(); notes.clear(); files.clear();
		feedback.clear(); reports.clear(); outbox.clear(); pushIds.clear(); schemes.clear();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String guid() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	static String key(String type, User a, User b) {
		return type + " " + a.guid + " " + b.guid;
	}

	static boolean has(String type, User a, User b) {
		return rels.containsKey(key(type, a, b));
	}

	/** Sets a relation; setting it again moves it to now. */
	static void put(String type, User a, User b) {
		rels.remove(key(type, a, b));
		rels.put(key(type, a, b), now());
	}

	/** Active members at the other end of a's relations of this type (out: a → them, else them → a), newest first. */
	static List<User> ends(String type, User a, boolean out) {
		List<User> l = new ArrayList<>();
		for (String k : rels.keySet()) {
			String[] p = k.split(" ");
			User u = users.get(p[out ? 2 : 1]);
			if (p[0].equals(type) && p[out ? 1 : 2].equals(a.guid) && u != null && u.active == 1) {
				l.add(0, u);
			}
		}
		return l;
	}

	// Value lists of the pick-list fields: "Spanish title|English title" (one title when both are the same).
	static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();
	/** Value GUID → {Spanish title, English title}. */
	static final Map<String, String[]> TITLES = new HashMap<>();

	static {
		cat("pComplexion", "Delgada|Slim", "Normal|Average", "Atl\u00e9tica|Athletic", "Con curvas|Curvy", "Robusta|Stocky");
		cat("pHeight", "Menos de 150 cm|Under 150 cm", "150-160 cm", "160-170 cm", "170-180 cm", "M\u00e1s de 180 cm|Over 180 cm");
		cat("pWeight", "Menos de 50 kg|Under 50 kg", "50-60 kg", "60-70 kg", "70-80 kg", "M\u00e1s de 80 kg|Over 80 kg");
		cat("pEyeColor", "Marrones|Brown", "Azules|Blue", "Verdes|Green", "Grises|Grey", "Negros|Black");
		cat("pHairColor", "Casta\u00f1o|Brown", "Rubio|Blonde", "Pelirrojo|Red", "Negro|Black", "Canoso|Grey");
		cat("pDrinker", "Nunca|Never", "Ocasionalmente|Occasionally", "Habitualmente|Regularly");
		cat("pSmoker", "Nunca|Never", "Ocasionalmente|Occasionally", "Habitualmente|Regularly");
		cat("pHobbies", "Cine|Cinema", "Viajar|Travelling", "M\u00fasica|Music", "Deporte|Sport", "Lectura|Reading",
				"Cocina|Cooking", "Arte|Art", "Naturaleza|Nature");
		cat("pDwelling", "Sola|Alone", "Con amigas|With friends", "Con mi familia|With my family", "Con mi pareja|With my partner");
		cat("pOffspring", "Sin hijos|No children", "Con hijos|With children", "Quiero tener|I want children");
		cat("pRelationship", "Soltera|Single", "Con pareja|In a relationship", "Casada|Married", "Divorciada|Divorced");
		cat("pLanguages", "Espa\u00f1ol|Spanish", "Ingl\u00e9s|English", "Franc\u00e9s|French", "Alem\u00e1n|German",
				"Italiano|Italian", "Portugu\u00e9s|Portuguese", "Catal\u00e1n|Catalan", "Otro|Other");
		cat("pSalary", "Menos de 15000|Under 15000", "15000-30000", "30000-50000", "M\u00e1s de 50000|Over 50000");
		cat("pEducation", "Secundaria|Secondary school", "Bachillerato|High school", "Formaci\u00f3n profesional|Vocational training",
				"Universidad|University");
		cat("pOrientation", "Lesbiana|Lesbian", "Bisexual", "Otra|Other");
	}

	private static void cat(String field, String... titles) {
		String[] guids = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			guids[i] = UUID.nameUUIDFromBytes((field + i).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
			String[] t = titles[i].split("\\|");
			TITLES.put(guids[i], new String[] {t[0], t[t.length - 1]});
		}
		CATALOGUE.put(field, guids);
	}

	/** Title of a value GUID in a language (0 Spanish, 1 English); a value that is no GUID of the catalogue shows as it is. */
	static String title(String value, int lang) {
		String[] t = TITLES.get(value);
		return t == null ? value : t[lang];
	}

	static int lang(User u) {
		return u != null && "userLanguage_es".equals(u.language) ? 0 : 1;
	}
}
