// Stand-in for the app's backend: the user object as one member sees another.
package server;

import static server.Backend.o;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Img;
import server.Store.User;

/** Renders data, profile, images, config and social of a member for a viewer (titles in the viewer's language). */
class UserView {

	/** Distance shown when either end has no location; such members come last in people around. */
	static final double UNKNOWN_KM = 99999;

	private static final String[] COUNTED = {"pAboutme", "pComplexion", "pHeight", "pWeight", "pEyeColor", "pHairColor",
			"pDwelling", "pOffspring", "pRelationship", "pLanguages", "pDrinker", "pSmoker", "pHobbies", "pJob", "pCompany",
			"pSalary", "pEducation"};

	/** The own user object of the login and create replies: the member as she sees herself, plus isPremium. */
	static Map<String, Object> own(User u) {
		Map<String, Object> m = of(u, u);
		m.put("isPremium", u.premium);
		return m;
	}

	static Map<String, Object> of(User u, User viewer) {
		int lang = Store.lang(viewer), filled = 0, pub = 0;
		for (String k : COUNTED) {
			filled += u.fields.getOrDefault(k, "").isEmpty() ? 0 : 1;
		}
		List<Object> images = new ArrayList<>();
		for (Img i : u.images) {
			images.add(o("guid_owner", u.guid, "guid_image", i.guid, "filename", i.file, "is_avatar", i.avatar, "is_public", i.pub));
			pub += i.pub;
		}
		Img avatar = avatar(u);
		return o("data", o("guid", u.guid, "name", u.name, "avatar", avatar == null ? "no_avatar" : avatar.file,
						"is_logged", u.logged, "status", u.status, "location", u.location, "city", u.city, "state", u.state,
						"distance", Math.round(km(viewer, u) * 100) / 100.0, "timestamp", u.created, "birthdate", u.birthdate,
						"email", u.email, "language", u.language, "gender", u.gender, "searching", Store.title(u.searching, lang),
						"is_active", u.active, "last_login", u.lastLogin, "is_online", u.online, "is_premium", u.premium,
						"dateSubscription", DateTimeFormatter.ofPattern("dd-MM-yyyy").format(Instant.ofEpochSecond(u.created).atZone(ZoneId.systemDefault())),
						"age", age(u)),
				"profile", o("aboutMe", o("aboutMe", text(u, "pAboutme", lang), "orientation", text(u, "pOrientation", lang)),
						"physical", o("complexion", text(u, "pComplexion", lang), "height", text(u, "pHeight", lang),
								"weight", text(u, "pWeight", lang), "eyeColor", text(u, "pEyeColor", lang), "hairColor", text(u, "pHairColor", lang)),
						"habits", o("drinker", text(u, "pDrinker", lang), "smoker", text(u, "pSmoker", lang),
								"hobbies", titles(u, "pHobbies", lang), "hobbies_string", text(u, "pHobbies", lang)),
						"familiar", o("dwelling", text(u, "pDwelling", lang), "offspring", text(u, "pOffspring", lang),
								"relationship", text(u, "pRelationship", lang), "languages", titles(u, "pLanguages", lang),
								"languages_string", text(u, "pLanguages", lang)),
						"professional", o("job", text(u, "pJob", lang), "company", text(u, "pCompany", lang),
								"salary", text(u, "pSalary", lang), "education", text(u, "pEducation", lang)),
						"percentage", Math.round(100f * filled / COUNTED.length)),
				"images", o("total_images", images.size(), "public_images", pub, "private_images", images.size() - pub, "images", images),
				"config", o("appears_on_map", Store.NO_LOCATION.equals(u.location) ? 0 : 1, "config", u.config),
				"social", o("is_blocking", bit(Store.has("block", u, viewer)), "i_like", bit(Store.has("like", viewer, u)),
						"is_authorized", bit(Store.has("grant", u, viewer)), "is_blocked", bit(Store.has("block", viewer, u))));
	}

	static int age(User u) {
		return Period.between(Instant.ofEpochSecond(u.birthdate).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears();
	}

	static Img avatar(User u) {
		for (Img i : u.images) {
			if (i.avatar == 1) {
				return i;
			}
		}
		return null;
	}

	/** Haversine distance in km between two "lat,lon" locations; UNKNOWN_KM when either is missing. */
	static double km(User a, User b) {
		double[] p = point(a.location), q = point(b.location);
		if (p == null || q == null) {
			return a == b ? 0 : UNKNOWN_KM;
		}
		double dLat = Math.toRadians(q[0] - p[0]), dLon = Math.toRadians(q[1] - p[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** {lat, lon} of a "lat,lon" text, null for the no-location sentinel or anything else. */
	static double[] point(String location) {
		try {
			String[] p = location.split(",");
			return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Titles of a pick-list field (one per value GUID), or the typed text of a text field; empty when unset. */
	private static List<String> titles(User u, String key, int lang) {
		List<String> l = new ArrayList<>();
		String v = u.fields.getOrDefault(key, "");
		for (String value : Store.CATALOGUE.containsKey(key) ? v.split(",") : new String[] {v}) {
			if (!value.isEmpty()) {
				l.add(Store.title(value, lang));
			}
		}
		return l;
	}

	/** The titles joined by "," as the app's own pick-list dialog joins them. */
	private static String text(User u, String key, int lang) {
		return String.join(",", titles(u, key, lang));
	}

	private static int bit(boolean b) {
		return b ? 1 : 0;
	}
}
