/*
 * Data holder for one location entry with eleven string fields. Package-private fields are exposed
 * through matching getters and setters, and toString lists all eleven in field order.
 */
package com.renvaren.imps.model;

public class AtmBranchLocator
{
    String bankname;
    String city;
    /**
     * The underscores in these field names carry into the accessor names, such as
     * getContact_number and setIfsc_code.
     */
    String contact_number;
    String contact_person;
    String email;
    String ifsc_code;
    String language;
    /**
     * Latitude and longitude are kept as text, so any numeric use has to parse them first; for
     * example, "12.97" becomes 12.97 through Double.parseDouble. Either field is null if it was
     * never set.
     */
    String latitude;
    String longitude;
    String telephone;
    /**
     * Every field starts as null, and toString prints an unset one as 'null'.
     */
    String title;

    public String getBankname() {
        return bankname;
    }

    public String getCity() {
        return city;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getContact_person() {
        return contact_person;
    }

    public String getEmail() {
        return email;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTitle() {
        return title;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIfsc_code(String ifsc_code) {
        this.ifsc_code = ifsc_code;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "AtmBranchLocator{" +
                "bankname='" + bankname + '\'' +
                ", city='" + city + '\'' +
                ", contact_number='" + contact_number + '\'' +
                ", contact_person='" + contact_person + '\'' +
                ", email='" + email + '\'' +
                ", ifsc_code='" + ifsc_code + '\'' +
                ", language='" + language + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", telephone='" + telephone + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
