/*
 * Binds the generic profile repository to the Profile entity, adding nothing.
 */
package it.ralralia.jwtsecurity.caller;

import it.ralralia.jwtsecurity.repositories.BaseProfileRepository;

public interface ProfileRepository extends BaseProfileRepository<Profile> {

}
