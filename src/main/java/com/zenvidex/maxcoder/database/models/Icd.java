/*
 * Holds one row of the icd_codes table as a plain mutable object, extending ExpandableItemObject
 * so it can be passed wherever that type is expected. The static strings hold the table name and
 * the column names that pair with these fields. Values only pass through the constructor and
 * setters, with nothing checked or derived.
 */
package com.zenvidex.maxcoder.database.models;

import com.zenvidex.maxcoder.extras.ExpandableItemObject;

public class Icd extends ExpandableItemObject {

    private int id;
    private String code;
    private String name;
    private String desc;
    private boolean isFavorite;
    private String nickname;
    /**
     * A sort key kept beside name, reached through getNameSort and setNameSort rather than the
     * field's own spelling.
     */
    private String name_sort;

    public static final String NAME_TABLE = "icd_codes";

    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String NAME_SORT = "name_sort";
    public static final String LONG_DESCRIPTION = "long_description";
    public static final String IS_FAVORITE = "is_favorite";
    public static final String NICKNAME = "nickname";


    /**
     * Leaves id at 0, isFavorite false and every string null until setters run.
     */
    public Icd() {}

    /**
     * Assigns every field as given, with no checks, so a null argument stays null in the object.
     */
    public Icd(int id, String code, String name, String desc, boolean isFavorite, String nickname, String name_sort) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.desc = desc;
        this.isFavorite = isFavorite;
        this.nickname = nickname;
        this.name_sort = name_sort;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getNickname() {
        return nickname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNameSort() {
        return name_sort;
    }

    public void setNameSort(String name_sort) {
        this.name_sort = name_sort;
    }
}
