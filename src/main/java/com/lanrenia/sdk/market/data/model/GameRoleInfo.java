/*
 * Mutable record of a game role that the game fills through setters before reports and payments,
 * with toString printing it for logs. Account identity is not stored here: getUserId and
 * getUsername read the logged-in user from GameConfig on every call, so the same object gives
 * different answers before and after login. serverStartTime, vipLevel, partyName and chapter have
 * setters but no getters, so within this class only toString reads them.
 */
package com.lanrenia.sdk.market.data.model;

import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.market.startup.GameConfig;

/**
 * The game's role. type: 1 create, 2 upgrade, 3 enter game, 4 exit.
 */
public class GameRoleInfo {
    private String serverID;
    private String serverName;
    /**
     * Set by the game but read only by toString here.
     */
    private long serverStartTime;
    private String gameRoleName;
    private String gameRoleID;
    private int gameRoleLevel;
    /**
     * This class has no setter for it, so it starts at 0.
     */
    private int gameRolePower;
    /** 1 stands for unset: CpsReporter then falls back to gameRolePower. */
    private long nGameRolePower = 1L;
    private int vipLevel;
    private String partyName;
    private String chapter;
    private long gameRoleCTime;
    /**
     * setType stores any int; nothing here checks that it is one of the four listed kinds.
     */
    private int type;
    /**
     * These pay totals and times have getters only and start at 0 in this class.
     */
    private int totalPayAmount;
    private int totalPayTimes;
    private long lastLoginTime;
    private long lastPayTime;
    private long firstPayTime;

    /** The logged-in account's uid, empty before login. */
    public String getUserId() {
        IUserInfo user = GameConfig.getInstance().getUserInfo();
        // A null user means no login yet and gives an empty string; a user whose id is null still
        // returns null.
        return user == null ? "" : user.getUserId();
    }

    /** The logged-in account's name, empty before login. */
    public String getUsername() {
        IUserInfo user = GameConfig.getInstance().getUserInfo();
        // Same rule as getUserId: empty before login, otherwise whatever name the user object
        // holds, null included.
        return user == null ? "" : user.getUserName();
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public int getGameRoleLevel() {
        return gameRoleLevel;
    }

    public void setGameRoleLevel(int gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public int getGameRolePower() {
        return gameRolePower;
    }

    public long getnGameRolePower() {
        return nGameRolePower;
    }

    /**
     * Any value is stored as given, so a caller that passes 1 looks the same as unset under the
     * field's rule.
     */
    public void setnGameRolePower(long nGameRolePower) {
        this.nGameRolePower = nGameRolePower;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public long getGameRoleCTime() {
        return gameRoleCTime;
    }

    public void setGameRoleCTime(long gameRoleCTime) {
        this.gameRoleCTime = gameRoleCTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalPayAmount() {
        return totalPayAmount;
    }

    public int getTotalPayTimes() {
        return totalPayTimes;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public long getLastPayTime() {
        return lastPayTime;
    }

    public long getFirstPayTime() {
        return firstPayTime;
    }

    @Override
    public String toString() {
        // Leaves out gameRolePower, the pay totals and times and the account fields; a null string
        // prints as null inside the quotes.
        return "GameRoleInfo{type=" + type + ", serverID='" + serverID + "', serverName='" + serverName
                + "', serverStartTime=" + serverStartTime + ", gameRoleName='" + gameRoleName
                + "', gameRoleID='" + gameRoleID + "', gameRoleLevel=" + gameRoleLevel
                + ", nGameRolePower=" + nGameRolePower + ", vipLevel=" + vipLevel
                + ", partyName='" + partyName + "', chapter='" + chapter
                + "', gameRoleCTime=" + gameRoleCTime + "}";
    }
}
