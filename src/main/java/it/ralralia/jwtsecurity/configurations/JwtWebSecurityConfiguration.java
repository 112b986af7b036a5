/*
 * Configures Spring Security for stateless token authentication. It places the token filter ahead
 * of UsernamePasswordAuthenticationFilter, sends authentication failures to the entry point, and
 * loads accounts through AccountService, checking passwords with BCrypt. CSRF protection, CORS and
 * frame-options headers are each switched off unless their property is set to true. Method-level
 * pre/post annotation checks are enabled, and the authentication manager is exposed as a bean for
 * injection elsewhere.
 */
package it.ralralia.jwtsecurity.configurations;

import it.ralralia.jwtsecurity.services.AccountService;
import it.ralralia.jwtsecurity.services.JwtAuthenticationEntryPoint;
import it.ralralia.jwtsecurity.services.JwtOncePerRequestFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class JwtWebSecurityConfiguration extends WebSecurityConfigurerAdapter implements WebMvcConfigurer {

	private static final boolean DEFAULT_CSRF_ENABLED = false;
	private static final boolean DEFAULT_CORS_ENABLED = false;
	private static final boolean DEFAULT_FRAME_OPTIONS_ENABLED = false;

	@Value("${jwt.security.csrf.enabled:" + DEFAULT_CSRF_ENABLED + "}")
	private boolean csrfEnabled;

	@Value("${jwt.security.cors.enabled:" + DEFAULT_CORS_ENABLED + "}")
	private boolean corsEnabled;

	@Value("${jwt.security.frame.options.enabled:" + DEFAULT_FRAME_OPTIONS_ENABLED + "}")
	private boolean frameOptionsEnabled;

	@Autowired
	private JwtOncePerRequestFilter jwtOncePerRequestFilter;

	@Autowired
	private JwtAuthenticationEntryPoint jwtAuthenticationEntryPoint;

	@Autowired
	private AccountService accountService;

	@Autowired
	private PasswordEncoder passwordEncoder;

	/**
	 * Publishes the adapter's authentication manager, built from
	 * configure(AuthenticationManagerBuilder), as an injectable bean.
	 */
	@Bean
	public AuthenticationManager getAuthenticationManager() throws Exception {
		return super.authenticationManagerBean();
	}

	/**
	 * BCrypt encoder; the passwordEncoder field above receives this bean and uses it to compare
	 * raw passwords with stored hashes.
	 */
	@Bean
	public PasswordEncoder getPasswordEncoder() {
		return new BCryptPasswordEncoder();
	}

	@Override
	public void addCorsMappings(CorsRegistry registry) {
		if(!this.corsEnabled) {
			registry.addMapping("/**").allowedMethods("*");
		}
	}

	/**
	 * Username/password authentication loads the UserDetails through AccountService, then matches
	 * the submitted password against the stored hash with the injected encoder.
	 */
	@Override
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {
		auth.userDetailsService(this.accountService).passwordEncoder(this.passwordEncoder);
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		// Each protection below stays active only when its property is true; with the defaults,
		// all three are turned off.
		if(!this.csrfEnabled) {
			http.csrf().disable();
		}

		if(!this.corsEnabled) {
			http.cors().disable();
		}

		if(!this.frameOptionsEnabled) {
			http.headers().frameOptions().disable();
		}

		// The token filter runs before UsernamePasswordAuthenticationFilter so it can populate the
		// security context first; the entry point answers requests that fail authentication;
		// STATELESS stops Spring Security from creating or using an HTTP session, so no login
		// state is kept between requests.
		http
		.addFilterBefore(this.jwtOncePerRequestFilter, UsernamePasswordAuthenticationFilter.class)
		.exceptionHandling().authenticationEntryPoint(this.jwtAuthenticationEntryPoint).and()
		.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
	}

}
