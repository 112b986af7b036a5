/*
 * Converts between the User entity and its transfer object, and between Authority entities and
 * their plain string names, in both directions.
 */
package it.ralralia.jwtsecurity.services;

import it.ralralia.jwtsecurity.models.database.Authority;
import it.ralralia.jwtsecurity.models.database.User;
import it.ralralia.jwtsecurity.models.dto.UserDto;

import java.util.List;
import java.util.Set;

public interface AccountMapperService {

	public UserDto toUserDto(User user);
	public User toUser(UserDto userDto);
	public List<String> toAuthoritiesStrings(Set<Authority> authorities);
	public Set<Authority> toAuthorities(List<String> authoritiesStrings);

}
