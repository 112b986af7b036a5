/*
 * Spring Data repository for User entities, with a derived query that finds a user by exact
 * username.
 */
package it.ralralia.jwtsecurity.repositories;

import it.ralralia.jwtsecurity.models.database.User;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository extends JpaRepository<User, Long> {

	public User findByUsername(String username);

}
