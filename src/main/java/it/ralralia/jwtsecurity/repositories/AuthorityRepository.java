/*
 * Spring Data repository for Authority rows; both finders are derived from their names, matching
 * one authority string exactly or any string in a collection.
 */
package it.ralralia.jwtsecurity.repositories;

import it.ralralia.jwtsecurity.models.database.Authority;

import java.util.Collection;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuthorityRepository extends JpaRepository<Authority, Long> {

	public Authority findByAuthority(String authority);

	public Set<Authority> findByAuthorityIn(Collection<String> authorities);

}
