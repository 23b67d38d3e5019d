/*
 * A mutable holder for one User, null until setUser is called.
 */
package com.zenvidex.maxcoder.extras;

public class UserWrapper {

    User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
