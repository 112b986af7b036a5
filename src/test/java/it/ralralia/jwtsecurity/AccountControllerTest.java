package it.ralralia.jwtsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AccountControllerTest extends HttpTest {

	@Test
	void adminLogsInWithTheDefaultCredentials() throws Exception {
		JsonNode admin = json(post("/account/login", Map.of("username", "admin", "password", "Adm1n"), null));
		assertEquals("admin", admin.get("username").asText());
		assertTrue(admin.get("admin").asBoolean());
		assertTrue(admin.get("password").isNull());
		assertFalse(admin.get("token").asText().isEmpty());

		assertEquals(401, post("/account/login", Map.of("username", "admin", "password", "Wr0ng"), null).statusCode());
	}

}
