/*
 * Shape of the token file written at login and read by GetUserData.
 */
package no.prisatec.idea10.authentication;

public class LoginInfoDto {
    public String token;
}
