package mbs.falihgas.models;

/**
 * One gas company of the order list: display name, id (as in Price and companyCart), picture,
 * unit price and the count chosen on its row.
 */
public class companyModel {
    private String companyName;
    private String companyID;
    private int companyPicture;
    private int companyPrice;
    private int companyCount;

    public companyModel(String companyName, String companyID, int companyPicture, int companyPrice) {
        this.companyName = companyName;
        this.companyID = companyID;
        this.companyPicture = companyPicture;
        this.companyPrice = companyPrice;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyID() {
        return companyID;
    }

    public int getCompanyPicture() {
        return companyPicture;
    }

    public int getCompanyPrice() {
        return companyPrice;
    }

    public int getCompanyCount() {
        return companyCount;
    }

    public void setCompanyCount(int companyCount) {
        this.companyCount = companyCount;
    }
}
