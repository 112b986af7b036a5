/*
 * Generic contract for services managing a profile type: lookup with or without credentials,
 * creation, anonymous creation, update and deletion.
 */
package it.ralralia.jwtsecurity.services;

import it.ralralia.jwtsecurity.models.BaseProfile;

public interface BaseProfileService<T extends BaseProfile> {

	public T getProfile(String username, String password);

	public T getProfile();

	public T createProfile(T profile);

	public T createProfileAnonymously(T profile);

	public void updateProfile(T profile);

	public void deleteProfile(T profile);

}
