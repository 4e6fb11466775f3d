package Database;

/**
 * A donor's document in tbl_donors. ph_no holds the dialing code and the number, username the
 * account's email, and country and city are lower case. It has no setters, so values come only
 * from the constructor.
 */
public class tbl_Donor {
    String name;
    String ph_no;
    String username;
    String blood_group;
    String country;
    String city;
    Boolean available;

    /**
     * The empty constructor leaves every field null.
     */
    public tbl_Donor(){}

    public tbl_Donor(String name, String ph_no, String username, String blood_group, String country, String city, Boolean available) {
        this.name = name;
        this.ph_no = ph_no;
        this.username = username;
        this.blood_group = blood_group;
        this.country = country;
        this.city = city;
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public String getPh_no() {
        return ph_no;
    }

    public String getUsername() {
        return username;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public Boolean getAvailable() {
        return available;
    }
}
