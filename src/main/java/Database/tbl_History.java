/*
 * Plain data holder for one donation record: donor_id, date and unit count, set by the full
 * constructor and read by getters. The empty constructor leaves them null and zero.
 */
package Database;

import java.util.Date;

public class tbl_History {
    private String donor_id;
    private Date donation_date;
    private int donation_units;

    public tbl_History(){}

    public tbl_History(String donor_id, Date donation_date, int donation_units) {
        this.donor_id = donor_id;
        this.donation_date = donation_date;
        this.donation_units = donation_units;
    }

    public String getDonor_id() {
        return donor_id;
    }

    public Date getDonation_date() {
        return donation_date;
    }

    public int getDonation_units() {
        return donation_units;
    }
}
