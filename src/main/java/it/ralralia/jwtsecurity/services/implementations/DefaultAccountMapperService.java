/*
 * Maps between User entities and UserDto objects with ModelMapper, then overrides the fields the
 * property-by-name copy must not decide. Outgoing DTOs lose the password and gain a freshly
 * generated token plus authority names as strings. Incoming Users are forced to enabled,
 * non-expired, non-locked and credentials-non-expired, with authorities rebuilt from the DTO's
 * strings.
 */
package it.ralralia.jwtsecurity.services.implementations;

import it.ralralia.jwtsecurity.models.database.Authority;
import it.ralralia.jwtsecurity.models.database.User;
import it.ralralia.jwtsecurity.models.dto.UserDto;
import it.ralralia.jwtsecurity.services.AccountMapperService;
import it.ralralia.jwtsecurity.services.JwtService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultAccountMapperService implements AccountMapperService {

	@Autowired
	private JwtService jwtService;

	/**
	 * A single ModelMapper instance is shared across all calls to this service.
	 */
	private final ModelMapper modelMapper = new ModelMapper();

	@Override
	public UserDto toUserDto(User user) {
		UserDto userDto = this.modelMapper.map(user, UserDto.class);
		// Cleared after mapping so the user's password is not returned in any response built here.
		userDto.setPassword(null);
		// A new token is generated on every conversion, so each response carries a fresh one.
		userDto.setToken(this.jwtService.generateToken(user));
		userDto.setAuthorities(toAuthoritiesStrings(user.getAuthorities()));
		return userDto;
	}

	@Override
	public User toUser(UserDto userDto) {
		User user = this.modelMapper.map(userDto, User.class);
		user.setEnabled(true);
		user.setAccountNonExpired(true);
		user.setAccountNonLocked(true);
		user.setCredentialsNonExpired(true);
		// Authorities are built from their names with the Authority constructor, not looked up in
		// AuthorityRepository.
		user.setAuthorities(toAuthorities(userDto.getAuthorities()));
		return user;
	}

	@Override
	public List<String> toAuthoritiesStrings(Set<Authority> authorities) {
		return authorities != null ?
				authorities.stream()
				.map(Authority::getAuthority)
				.collect(Collectors.toList()) : new ArrayList<>();
	}

	@Override
	public Set<Authority> toAuthorities(List<String> authoritiesStrings) {
		// Null input yields an empty set; duplicate names collapse only as far as Authority's
		// equals and hashCode allow, since Collectors.toSet relies on them.
		return authoritiesStrings != null ?
				authoritiesStrings.stream()
				.map(Authority::new)
				.collect(Collectors.toSet()) : new HashSet<>();
	}

}
