/*
 * Generic base for profile repositories; @NoRepositoryBean keeps Spring Data from instantiating
 * it, and findByUserUsername traverses profile.user.username.
 */
package it.ralralia.jwtsecurity.repositories;

import it.ralralia.jwtsecurity.models.BaseProfile;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseProfileRepository<T extends BaseProfile> extends JpaRepository<T, Long> {

	public T findByUserUsername(String username);

}
