/*
 * Plain data holder with five string fields, name, ph_no, country, city and blood_group, set once
 * by the full constructor and read by getters. The empty constructor leaves every field null, and
 * there are no setters.
 */
package Database;

public class tbl_Request {
    String name;
    String ph_no;
    String country;
    String city;
    String blood_group;

    public tbl_Request(){}

    public tbl_Request(String name, String ph_no, String country, String city, String blood_group) {
        this.name = name;
        this.ph_no = ph_no;
        this.country = country;
        this.city = city;
        this.blood_group = blood_group;
    }

    public String getName() {
        return name;
    }

    public String getPh_no() {
        return ph_no;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getBlood_group() {
        return blood_group;
    }
}
