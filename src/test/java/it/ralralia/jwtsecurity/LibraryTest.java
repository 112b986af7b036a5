/*
 * Tests the library from the side of an application built on it: authority guards on the caller
 * controller, a profile entity tied to its user, and the load and save hooks of AccountService.
 * The injected beans belong to the same running server that the HTTP calls reach, so direct
 * service calls and requests see the same data.
 */
package it.ralralia.jwtsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.ralralia.jwtsecurity.caller.Profile;
import it.ralralia.jwtsecurity.caller.ProfileRepository;
import it.ralralia.jwtsecurity.caller.ProfileService;
import it.ralralia.jwtsecurity.models.database.User;
import it.ralralia.jwtsecurity.services.AccountService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;

class LibraryTest extends HttpTest {

	@Autowired
	private AccountService accountService;

	@Autowired
	private PasswordEncoder passwordEncoder;

	@Autowired
	private ProfileService profileService;

	@Autowired
	private ProfileRepository profileRepository;

	@Test
	void guardedMethodsLetThroughTheHoldersOfTheAuthorities() throws Exception {
		// both holds READ and WRITE, half only READ, none nothing.
		String admin = login("admin", "Adm1n");
		post("/account/register", Map.of("username", "both", "password", "Both1", "authorities", List.of("READ", "WRITE")), admin);
		post("/account/register", Map.of("username", "half", "password", "Half1", "authorities", List.of("READ")), admin);
		post("/account/registerAnonymously", Map.of("username", "none", "password", "None1"), null);
		String both = login("both", "Both1");
		String half = login("half", "Half1");
		String none = login("none", "None1");

		// /caller/all needs every listed authority, and admin also passes; a missing token gives
		// 401, too few authorities give 403.
		assertEquals(200, send("GET", "/caller/all", null, both).statusCode());
		assertEquals(200, send("GET", "/caller/all", null, admin).statusCode());
		assertEquals(403, send("GET", "/caller/all", null, half).statusCode());
		assertEquals(401, send("GET", "/caller/all", null, null).statusCode());

		// /caller/any is satisfied by either authority.
		assertEquals(200, send("GET", "/caller/any", null, half).statusCode());
		assertEquals(403, send("GET", "/caller/any", null, none).statusCode());
	}

	@Test
	void profileLivesAndDiesWithItsUser() throws Exception {
		// Creating the profile anonymously also creates its user, who can then log in.
		this.profileService.createProfileAnonymously(new Profile("pao", new User("paola", "Paol1")));
		assertEquals("pao", this.profileService.getProfile("paola", "Paol1").getNickname());
		String token = login("paola", "Paol1");
		assertEquals("pao", json(send("GET", "/caller/profile", null, token)).get("nickname").asText());

		// The empty password parameter keeps the old password, so getProfile still matches Paol1.
		assertEquals(200, post("/caller/profile?nickname=pa&password=", null, token).statusCode());
		assertEquals("pa", this.profileService.getProfile("paola", "Paol1").getNickname());

		post("/account/registerAnonymously", Map.of("username", "intruder", "password", "Intr1"), null);
		// Another user can't delete the profile: 403, the row stays and paola can still log in.
		assertEquals(403, send("DELETE", "/caller/profile?username=paola", null, login("intruder", "Intr1")).statusCode());
		assertNotNull(this.profileRepository.findByUserUsername("paola"));
		login("paola", "Paol1");

		// The owner's delete removes both the profile row and the user account.
		assertEquals(200, send("DELETE", "/caller/profile?username=paola", null, token).statusCode());
		assertNull(this.profileRepository.findByUserUsername("paola"));
		assertEquals(401, post("/account/login", Map.of("username", "paola", "password", "Paol1"), null).statusCode());
	}

	@Test
	void handlersAnswerAndSeeUsers() throws Exception {
		// Thread-safe list, because the hooks run on the server's request threads, not the test
		// thread.
		List<String> seen = new CopyOnWriteArrayList<>();
		// The load hook supplies a user named ghost, with an encoded password, who was never
		// registered.
		this.accountService.setUserLoadHandler(username ->
				"ghost".equals(username) ? new User("ghost", this.passwordEncoder.encode("Ghos1")) : null);
		// The save hook records each call, with a null user marking a delete, and passes the user
		// on.
		this.accountService.setUserSaveHandler((username, user) -> {
			seen.add(username + (user == null ? " gone" : " seen"));
			return user;
		});
		try {
			assertEquals("ghost", json(post("/account/login", Map.of("username", "ghost", "password", "Ghos1"), null)).get("username").asText());
			post("/account/registerAnonymously", Map.of("username", "saved", "password", "Save1"), null);
			post("/account/delete", Map.of("username", "saved"), login("saved", "Save1"));
			assertTrue(seen.containsAll(List.of("saved seen", "saved gone")), seen.toString());
			// Logging in a hook-loaded user never reaches the save hook.
			assertTrue(seen.stream().noneMatch(s -> s.startsWith("ghost")), seen.toString());
		} finally {
			// Resets the hooks so other tests that share this context get the default behaviour.
			this.accountService.setUserLoadHandler(null);
			this.accountService.setUserSaveHandler(null);
		}
	}

}
