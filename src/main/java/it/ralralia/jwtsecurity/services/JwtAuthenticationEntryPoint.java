/*
 * Marker type that lets the security configuration inject its own authentication entry point.
 */
package it.ralralia.jwtsecurity.services;

import org.springframework.security.web.AuthenticationEntryPoint;

public interface JwtAuthenticationEntryPoint extends AuthenticationEntryPoint {

}
