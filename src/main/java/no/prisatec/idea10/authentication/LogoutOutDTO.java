/*
 * Success flag and message pair, shaped like the other reply objects.
 */
package no.prisatec.idea10.authentication;

public class LogoutOutDTO {
    public boolean success;
    public String message;
}
