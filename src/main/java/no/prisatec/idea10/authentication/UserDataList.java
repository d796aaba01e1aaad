/*
 * Wraps a list of UserData records in one object with no behavior.
 */
package no.prisatec.idea10.authentication;

import java.util.List;

public class UserDataList {
    public List<UserData> userData;
}
