/*
 * End-to-end tests of the account endpoints over real HTTP: login, anonymous and authorised
 * registration, update, delete, token checks, and the password and uniqueness rules. Each test
 * creates its own users, using the default admin account for privileged steps, and asserts on the
 * status codes and JSON fields the running server returns.
 */
package it.ralralia.jwtsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.core.NestedExceptionUtils;

class AccountControllerTest extends HttpTest {

	/**
	 * The running server's signing key, so tests can forge tokens the server treats as its own.
	 */
	@Value("${jwt.security.secret}")
	private String secret;

	@Test
	void adminLogsInWithTheDefaultCredentials() throws Exception {
		JsonNode admin = json(post("/account/login", Map.of("username", "admin", "password", "Adm1n"), null));
		assertEquals("admin", admin.get("username").asText());
		assertTrue(admin.get("admin").asBoolean());
		// The reply leaves the password null while filling in the token.
		assertTrue(admin.get("password").isNull());
		assertFalse(admin.get("token").asText().isEmpty());

		// A wrong password for an existing user gives 401, not 400.
		assertEquals(401, post("/account/login", Map.of("username", "admin", "password", "Wr0ng"), null).statusCode());
	}

	@Test
	void startNeedsAnAdminPasswordSetting() {
		// Points the config at an optional folder that doesn't exist, so no application properties
		// load, and passes issuer, audience and secret but no admin password; startup must fail
		// with a root cause naming that property.
		Exception e = assertThrows(Exception.class, () -> new SpringApplicationBuilder(JwtSecurityApplication.class).run(
				"--spring.config.location=optional:classpath:/none/", "--server.port=0", "--jwt.security.issuer=shop",
				"--jwt.security.audience=shop", "--jwt.security.secret=" + this.secret));
		assertTrue(NestedExceptionUtils.getMostSpecificCause(e).getMessage().contains("jwt.security.admin.password"));
	}

	@Test
	void registersAnonymously() throws Exception {
		JsonNode user = json(post("/account/registerAnonymously", Map.of("username", "anna", "password", "Anna1", "email", "anna@example.com"), null));
		assertEquals("anna@example.com", user.get("email").asText());
		assertFalse(user.get("admin").asBoolean());
		// A successful login proves the anonymous registration stored a usable password.
		login("anna", "Anna1");
	}

	@Test
	void registersWithTheAuthoritiesOfTheLoggedUser() throws Exception {
		String admin = login("admin", "Adm1n");
		// The admin token lets this registration grant READ.
		JsonNode reader = json(post("/account/register", Map.of("username", "reader", "password", "Read1", "authorities", List.of("READ")), admin));
		assertEquals("[\"READ\"]", reader.get("authorities").toString());

		String token = login("reader", "Read1");
		// A user may register others only with authorities it holds itself: READ passes, while
		// WRITE, the admin flag, or no token at all give 403.
		assertEquals(200, post("/account/register", Map.of("username", "reader2", "password", "Read1", "authorities", List.of("READ")), token).statusCode());
		assertEquals(403, post("/account/register", Map.of("username", "writer", "password", "Writ1", "authorities", List.of("WRITE")), token).statusCode());
		assertEquals(403, post("/account/register", Map.of("username", "admin2", "password", "Adm1n", "admin", true), token).statusCode());
		assertEquals(403, post("/account/register", Map.of("username", "nobody", "password", "Nobo1"), null).statusCode());
	}

	@Test
	void updatesOwnAccountOnly() throws Exception {
		post("/account/registerAnonymously", Map.of("username", "ugo", "password", "Ugo12"), null);
		post("/account/registerAnonymously", Map.of("username", "ugo2", "password", "Ugo12"), null);
		String token = login("ugo", "Ugo12");

		// A self-update with the holder's own token changes the email.
		JsonNode ugo = json(post("/account/update", Map.of("username", "ugo", "password", "", "email", "ugo@example.com"), token));
		assertEquals("ugo@example.com", ugo.get("email").asText());
		login("ugo", "Ugo12"); // a blank password keeps the old one
		assertEquals(200, post("/account/update", Map.of("username", "ugo", "password", "Ugo34"), token).statusCode());
		login("ugo", "Ugo34");

		// The same token can't touch another account, and ugo2's password survives the attempt.
		assertEquals(403, post("/account/update", Map.of("username", "ugo2", "password", "Hack1"), token).statusCode());
		login("ugo2", "Ugo12");
	}

	@Test
	void accountAuthorityUpdatesOtherAccountsAndRemovingAuthoritiesNeedsThem() throws Exception {
		String admin = login("admin", "Adm1n");
		// keeper gets ACCOUNT, which the test setup names as the account authority; holder gets
		// WRITE, which keeper lacks.
		post("/account/register", Map.of("username", "keeper", "password", "Keep1", "authorities", List.of("ACCOUNT")), admin);
		post("/account/register", Map.of("username", "holder", "password", "Hold1", "authorities", List.of("WRITE")), admin);
		post("/account/registerAnonymously", Map.of("username", "plain", "password", "Plai1"), null);
		String keeper = login("keeper", "Keep1");

		assertEquals(200, post("/account/update", Map.of("username", "plain", "password", "Plai2"), keeper).statusCode());
		login("plain", "Plai2");
		// ACCOUNT lets keeper update plain, but not holder, whose WRITE keeper doesn't hold.
		assertEquals(403, post("/account/update", Map.of("username", "holder", "password", ""), keeper).statusCode());
		assertEquals(200, post("/account/delete", Map.of("username", "plain"), keeper).statusCode());
		// Once plain is deleted, both update and delete on it answer 404.
		assertEquals(404, post("/account/update", Map.of("username", "plain", "password", ""), keeper).statusCode());
		assertEquals(404, post("/account/delete", Map.of("username", "plain"), keeper).statusCode());
	}

	@Test
	void deletesOwnAccount() throws Exception {
		post("/account/registerAnonymously", Map.of("username", "dora", "password", "Dora1"), null);
		String token = login("dora", "Dora1");
		assertEquals(200, post("/account/delete", Map.of("username", "dora"), token).statusCode());
		// The account is gone, so its login fails with 401.
		assertEquals(401, post("/account/login", Map.of("username", "dora", "password", "Dora1"), null).statusCode());
		// The deleted user's token still carries a valid signature but earns 403.
		assertEquals(403, post("/account/update", Map.of("username", "admin", "password", ""), token).statusCode());
	}

	@Test
	void expiredOrForeignTokensNeverServe() throws Exception {
		post("/account/registerAnonymously", Map.of("username", "tom", "password", "Tom12"), null);
		// Both tokens name tom: one expired a second ago under the server's key, the other is
		// unexpired but signed with a different key.
		String expired = Jwts.builder().setSubject("tom").setExpiration(new Date(System.currentTimeMillis() - 1000))
				.signWith(SignatureAlgorithm.HS512, this.secret).compact();
		String foreign = Jwts.builder().setSubject("tom").setExpiration(new Date(System.currentTimeMillis() + 60000))
				.signWith(SignatureAlgorithm.HS512, "Zm9yZWlnbg==").compact();
		for (String token : List.of(expired, foreign)) {
			assertNotEquals(200, post("/account/delete", Map.of("username", "tom"), token).statusCode());
		}
		// tom can still log in, so neither token got the delete through.
		login("tom", "Tom12");
	}

	@Test
	void refusesWhatBreaksTheRules() throws Exception {
		// Each rejected password lacks one trait that Rita1 has: five characters, a lowercase
		// letter, an uppercase letter, a digit.
		for (String password : List.of("Ab1", "abcd1", "ABCD1", "Abcde")) {
			assertEquals(400, post("/account/registerAnonymously", Map.of("username", "rita", "password", password), null).statusCode());
		}
		// Anonymous registration can't ask for admin rights or authorities.
		assertEquals(403, post("/account/registerAnonymously", Map.of("username", "rita", "password", "Rita1", "admin", true), null).statusCode());
		assertEquals(403, post("/account/registerAnonymously", Map.of("username", "rita", "password", "Rita1", "authorities", List.of("READ")), null).statusCode());
		post("/account/registerAnonymously", Map.of("username", "rita", "password", "Rita1", "email", "rita@example.com"), null);
		// Once rita exists, a second rita or another user with her email gets 403.
		assertEquals(403, post("/account/registerAnonymously", Map.of("username", "rita", "password", "Rita1"), null).statusCode());
		assertEquals(403, post("/account/registerAnonymously", Map.of("username", "rita2", "password", "Rita1", "email", "rita@example.com"), null).statusCode());
	}

}
