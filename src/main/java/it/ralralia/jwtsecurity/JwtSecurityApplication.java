/*
 * Starts the Spring Boot application, which scans this package and its subpackages for
 * configuration, controllers and services.
 */
package it.ralralia.jwtsecurity;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class JwtSecurityApplication {

	public static void main(String[] args) {
		SpringApplication.run(JwtSecurityApplication.class, args);
	}

}
