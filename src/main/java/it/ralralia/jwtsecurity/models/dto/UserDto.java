/*
 * Plain data carrier for account requests and replies read and written as JSON: login,
 * registration and update payloads, plus the issued token and the authority names.
 */
package it.ralralia.jwtsecurity.models.dto;

import java.util.List;

public class UserDto {

	private String username;
	/**
	 * Login replies in the tests carry it as null.
	 */
	private String password;
	private String email;
	private boolean admin;
	private String token;
	/**
	 * Authority names as plain strings, not Authority entities.
	 */
	private List<String> authorities;

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isAdmin() {
		return this.admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<String> getAuthorities() {
		return this.authorities;
	}

	public void setAuthorities(List<String> authorities) {
		this.authorities = authorities;
	}

}
