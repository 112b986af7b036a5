/*
 * Contract for account management that also serves as Spring Security's UserDetailsService, which
 * is why the security configuration can hand it to the authentication manager for loading users.
 * Besides login, registration, anonymous registration, update and deletion, it exposes configured
 * password rules (length bounds, upper-case, lower-case and digit checks), default and account
 * authorities, authority checks, and setters for handlers that load and save users.
 */
package it.ralralia.jwtsecurity.services;

import it.ralralia.jwtsecurity.models.database.User;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.springframework.security.core.userdetails.UserDetailsService;

public interface AccountService extends UserDetailsService {

	public String getAdminDefaultUsername();

	public String getAdminDefaultPassword();

	public int getMinPasswordLength();

	public int getMaxPasswordLength();

	public boolean isUpperCasePasswordCheckEnabled();

	public boolean isLowerCasePasswordCheckEnabled();

	public boolean isDigitPasswordCheckEnabled();

	public String[] getUsersDefaultAuthorities();

	public String getUsersAccountAuthority();

	public void setUserLoadHandler(Function<String, User> userLoadHandler);

	public void setUserSaveHandler(BiFunction<String, User, User> userSaveHandler);

	public User getUserByUsername(String username);

	public User getCurrentUser();

	public User login(User registrationUserData);

	public User register(User registrationUserData);

	public User registerAnonymously(User registrationUserData);

	public User update(User updateUserData);

	public User delete(User updateUserData);

	public boolean hasAuthorities(List<String> authoritiesStrings);

	public boolean hasAnyAuthority(List<String> authoritiesStrings);

}
