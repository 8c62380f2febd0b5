package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.fragments.XtatersAroundFragment;

public class LaunchTest extends JobTest {

	@Test
	public void logsInAndOpensHomeOnPeopleAround() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		assertEquals(guid, home.getMyProfile().data.guid);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout) instanceof XtatersAroundFragment);
	}
}
