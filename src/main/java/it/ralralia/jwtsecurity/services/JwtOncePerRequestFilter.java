/*
 * Abstract base through which the security configuration injects the token filter it installs.
 */
package it.ralralia.jwtsecurity.services;

import org.springframework.web.filter.OncePerRequestFilter;

public abstract class JwtOncePerRequestFilter extends OncePerRequestFilter {

}
