/*
 * Read-only record of five strings: id, name, userId, takeUserId and takeUserRoleId, all set in
 * one constructor. The ids are kept as strings rather than numbers, so callers compare them with
 * equals and parse them when a number is needed.
 */
package com.xys.libzxing.zxing.entity;

/**
 * TakeAddress类，代领地点属性
 *
 */
public class TakeAddress {
    private String id;
    private String name;
    private String userId;
    private String takeUserId;
    private String takeUserRoleId;

    public TakeAddress(String id, String name, String userId, String takeUserId, String takeUserRoleId) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.takeUserId = takeUserId;
        this.takeUserRoleId = takeUserRoleId;

    }

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }

    public String getUserId(){
        return userId;
    }

    public String getTakeUserRoleId() {
        return takeUserRoleId;
    }

    public String getTakeUserId() {
        return takeUserId;
    }
}
