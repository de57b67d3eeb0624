/*
 * Holds name, price, delivery and phone as strings; request_id starts as "0".
 */
package mbs.falihgas.Objects;

public class Item {
    public String name;
    public String price;
    public String delivery;
    public String phone;
    public String request_id = "0";


}
