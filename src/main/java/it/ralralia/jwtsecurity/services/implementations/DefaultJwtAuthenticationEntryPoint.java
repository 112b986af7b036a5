/*
 * Answers every request that fails authentication with an HTTP 401 error and no further detail,
 * leaving the body to the servlet container's error handling.
 */
package it.ralralia.jwtsecurity.services.implementations;

import it.ralralia.jwtsecurity.services.JwtAuthenticationEntryPoint;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Service;

@Service
public class DefaultJwtAuthenticationEntryPoint implements JwtAuthenticationEntryPoint {

    /* Methods */
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	} 
}
