/*
 * Specialises the generic profile service for Profile: the base class does the work and gets its
 * repository through getProfileRepository, which returns the injected ProfileRepository.
 */
package it.ralralia.jwtsecurity.caller;

import it.ralralia.jwtsecurity.repositories.BaseProfileRepository;
import it.ralralia.jwtsecurity.services.implementations.DefaultBaseProfileService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfileService extends DefaultBaseProfileService<Profile> {

	@Autowired
	private ProfileRepository profileRepository;

	@Override
	protected BaseProfileRepository<Profile> getProfileRepository() {
		return this.profileRepository;
	}

}
