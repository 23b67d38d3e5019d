package com.zenvidex.maxcoder.database.models;

/**
 * Holds one row of the icd10_mappings table, linking an ICD-9 code string to an ICD-10 code
 * string. It also carries approximate and combination flags and the scenario and choice list
 * numbers. Unlike Icd and Icd10 it does not extend ExpandableItemObject. The static strings hold
 * the table and column names. The favorite flag and nickname have columns too, but no constructor
 * parameter, so they are set only through setFavorite and setNickname.
 */
public class Icd10Mapping {

    private int id;
    private String codeIcd9;
    private String codeIcd10;
    private boolean isApproximate;
    private boolean isCombination;
    /**
     * scenario and choiceList are plain ints with no range check, and both are 0 until set.
     */
    private int scenario;
    private int choiceList;
    private boolean isFavorite;
    private String nickname;

    public static final String NAME_TABLE = "icd10_mappings";

    public static final String ID = "id";
    /**
     * The column names put the code system first, as in icd9_code, while the fields and accessors
     * put it last, as in codeIcd9.
     */
    public static final String CODE_ICD9 = "icd9_code";
    public static final String CODE_ICD10 = "icd10_code";
    public static final String IS_APPROXIMATE = "is_approximate";
    public static final String IS_COMBINATION = "is_combination";
    public static final String SCENARIO = "scenario";
    public static final String CHOICE_LIST = "choice_list";
    public static final String IS_FAVORITE = "is_favorite";
    public static final String NICKNAME = "nickname";

    public Icd10Mapping() {}

    /**
     * Takes the mapping values in the same order as the column constants, leaving isFavorite false
     * and nickname null.
     */
    public Icd10Mapping(int id, String codeIcd9, String codeIcd10, boolean isApproximate, boolean isCombination, int scenario, int choiceList) {
        this.id = id;
        this.codeIcd9 = codeIcd9;
        this.codeIcd10 = codeIcd10;
        this.isApproximate = isApproximate;
        this.isCombination = isCombination;
        this.scenario = scenario;
        this.choiceList = choiceList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodeIcd9() {
        return codeIcd9;
    }

    public void setCodeIcd9(String codeIcd9) {
        this.codeIcd9 = codeIcd9;
    }

    public String getCodeIcd10() {
        return codeIcd10;
    }

    public void setCodeIcd10(String codeIcd10) {
        this.codeIcd10 = codeIcd10;
    }

    public boolean isApproximate() {
        return isApproximate;
    }

    public void setApproximate(boolean isApproximate) {
        this.isApproximate = isApproximate;
    }

    public boolean isCombination() {
        return isCombination;
    }

    public void setCombination(boolean isCombination) {
        this.isCombination = isCombination;
    }

    public int getScenario() {
        return scenario;
    }

    public void setScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getChoiceList() {
        return choiceList;
    }

    public void setChoiceList(int choiceList) {
        this.choiceList = choiceList;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
