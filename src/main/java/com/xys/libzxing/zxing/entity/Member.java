/*
 * Read-only contact record built in one constructor and read through getters. The constructor's
 * parameter order (name, mobile, id, takeType, count, noticeType, member_tag) differs from the
 * field order, so positional callers must follow the parameter list; id and takeType are ints
 * while count and noticeType are strings.
 */
package com.xys.libzxing.zxing.entity;

/**
 * Member类，联系人属性
 *
 */
public class Member {
    private String name;
    private String mobile;
    private int id;
    private String count;
    private String noticeType;
    private int takeType;
    private String member_tag;

    public Member(String name, String mobile, int id,int takeType, String count,String noticeType,String member_tag) {
        this.name = name;
        this.mobile = mobile;
        this.id = id;
        this.count = count;
        this.takeType = takeType;
        this.noticeType = noticeType;
        this.member_tag = member_tag;
    }

    public String getName() {
        return this.name;
    }


    public String getMobile() {
        return this.mobile;
    }

    public int getId() {

        return this.id;
    }

    public String getCount() {
        return this.count;
    }

    public int getTakeType() {
        return this.takeType;
    }
    public String getNoticeType() {
        return noticeType;
    }

    public String getMember_tag() {
        return member_tag;
    }
}
