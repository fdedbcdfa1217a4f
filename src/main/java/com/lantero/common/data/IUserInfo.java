/*
 * Immutable account record whose id, name and token are fixed at construction.
 */
package com.lantero.common.data;

/**
 * The logged-in account. Its getters are what the Unity bridge serializes.
 */
public class IUserInfo {
    private final String userId;
    private final String userName;
    private final String userToken;

    /**
     * Stores the values as given; nothing here rejects null or empty strings.
     */
    public IUserInfo(String userId, String userName, String userToken) {
        this.userId = userId;
        this.userName = userName;
        this.userToken = userToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserToken() {
        return userToken;
    }

    @Override
    public String toString() {
        return "IUserInfo{userId='" + userId + "', userName='" + userName + "', userToken='" + userToken + "'}";
    }
}
