package com.zenvidex.maxcoder.extras;

/**
 * Field names use snake case while the accessors use camel case; for example, getFirstName reads
 * f_name. Renaming a field leaves the accessor names unchanged.
 */
public class User {

    public static final String USER = "user";
    private String f_name;
    private String l_name;
    /**
     * Stored as text, so leading zeros are kept. "0" is the value when never set.
     */
    private String phone = "0";
    private String speciality;
    private String provider;
    /**
     * Stored as text, like phone, so leading zeros are kept.
     */
    private String zip_code;
    private String email;
    private String mobile_type;
    private String app_version;
    private String mobile_info;

    public String getMobileType() {
        return mobile_type;
    }

    public void setMobileType(String mobileType) {
        this.mobile_type = mobileType;
    }

    public void setMobileInfo(String mobileInfo) {

        this.mobile_info=mobileInfo;
    }

    public void setAppVersion(String appVersion) {

        this.app_version=appVersion;
    }

    public String getAppVersion() {

        return app_version;
    }

    public String getMobileInfo() {

        return mobile_info;
    }

    public String getFirstName() {
        return f_name;
    }

    public void setFirstName(String firstName) {
        this.f_name = firstName;
    }

    public String getLastName() {
        return l_name;
    }

    public void setLastName(String lastName) {
        this.l_name = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getZipCode() {
        return zip_code;
    }

    public void setZipCode(String zipCode) {
        this.zip_code = zipCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
