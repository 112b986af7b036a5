package it.ralralia.jwtsecurity.services;

import it.ralralia.jwtsecurity.exceptions.JwtExpiredException;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * Token operations: reading the username from a token, validating a token against loaded
 * UserDetails, and issuing one; reading and validating may throw JwtExpiredException.
 */
public interface JwtService {

	public long getJwtSecurityValidity();

	public String getUsernameFromToken(String token) throws JwtExpiredException;

	public boolean validateToken(String token, UserDetails userDetails) throws JwtExpiredException;

	public String generateToken(UserDetails userDetails);

}
