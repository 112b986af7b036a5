package it.ralralia.jwtsecurity.services;

/**
 * Authority checks that take the required authority names as varargs.
 */
public interface JwtSecurityService {

	public boolean hasAuthorities(String... requiredAuthorities);

	public boolean hasAnyAuthority(String... requiredHaveAnyAuthority);

}
