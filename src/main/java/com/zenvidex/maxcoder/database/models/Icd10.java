package com.zenvidex.maxcoder.database.models;

import com.zenvidex.maxcoder.extras.ExpandableItemObject;

/**
 * Holds one row of the icd10_codes table as a mutable object extending ExpandableItemObject. It
 * has the same fields and column names as Icd, plus an isHeader flag and its is_header column. Its
 * two constructors fill different subsets: one sets the header state, the other the favorite
 * state, nickname and sort name. Which constructor builds an object decides which fields keep
 * their defaults.
 */
public class Icd10 extends ExpandableItemObject {

    private int id;
    private String code;
    private String name;
    private String desc;
    /**
     * True when this row is a header. Only the five-argument constructor or setHeader sets it; the
     * seven-argument constructor leaves it false.
     */
    private boolean isHeader;
    private boolean isFavorite;
    private String nickname;
    private String name_sort;

    public static final String NAME_TABLE = "icd10_codes";

    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String NAME_SORT = "name_sort";
    public static final String LONG_DESCRIPTION = "long_description";
    public static final String IS_HEADER = "is_header";
    public static final String IS_FAVORITE = "is_favorite";
    public static final String NICKNAME = "nickname";

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public Icd10() {}

    /**
     * Leaves isFavorite false and nickname and name_sort null, so set them through the setters if
     * they are needed.
     */
    public Icd10(int id, String code, String name, String desc, boolean isHeader) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.desc = desc;
        this.isHeader = isHeader;
    }

    /**
     * Takes its arguments in the same order as the Icd constructor, and isHeader stays false.
     */
    public Icd10(int id, String code, String name, String desc, boolean isFavorite, String nickname, String name_sort) {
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

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getNickname() {
        return nickname;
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
