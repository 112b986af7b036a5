/*
 * Helpers shared by the HTTP tests: send builds a JSON request with an optional Bearer token, post
 * and login wrap it, and json parses replies. The properties name READ and WRITE as user
 * authorities and ACCOUNT as the account authority, which the subclass tests depend on.
 */
package it.ralralia.jwtsecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Map;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * Starts the program on a random port and sends it real HTTP requests.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
		"jwt.security.users.authorities=READ,WRITE",
		"jwt.security.users.authorities.account=ACCOUNT" })
public abstract class HttpTest {

	// Injected once the server has its random port, so every request URI is built from it.
	@LocalServerPort
	private int port;

	private final HttpClient client = HttpClient.newHttpClient();

	protected final ObjectMapper objectMapper = new ObjectMapper();

	protected HttpResponse<String> send(String method, String path, Object body, String token) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + this.port + path))
				.header("Content-Type", "application/json")
				.method(method, BodyPublishers.ofString(body == null ? "" : this.objectMapper.writeValueAsString(body)));
		// Without a token the request goes out unauthenticated, which tests use to reach the 401
		// and 403 paths.
		if (token != null) {
			request.header("Authorization", "Bearer " + token);
		}
		return this.client.send(request.build(), BodyHandlers.ofString());
	}

	protected HttpResponse<String> post(String path, Object body, String token) throws Exception {
		return send("POST", path, body, token);
	}

	protected JsonNode json(HttpResponse<String> response) throws Exception {
		return this.objectMapper.readTree(response.body());
	}

	protected String login(String username, String password) throws Exception {
		HttpResponse<String> response = post("/account/login", Map.of("username", username, "password", password), null);
		// Fails with the reply body as the message, so a refused login shows the server's reason.
		assertEquals(200, response.statusCode(), response.body());
		return json(response).get("token").asText();
	}

}
