/*
 * Reply of the check call: a success flag and an explanatory message.
 */
package no.prisatec.idea10.authentication;

public class CheckOutputDTO {
    public boolean success;
    public String message;
}
