/*
 * Collects one request record: locations, status, one string per company name, price and delivery,
 * a date, and addresses, names and phones under dist_/user_ and d_/u_ prefixes. Array keeps these
 * in its history field.
 */
package mbs.falihgas.Objects;

public class MyRequest {
    public String location;
    public String request_id;
    public String my_location;
    public String status;

    public String watina;
    public String iran;
    public String aman;
    public String nile;
    public String sudagas;
    public String abrsy;
    public String altrify;
    public String pnta;
    public String organizer;
    public String na7la;
    public String gadra;
    public String pipe;
    public String gabco;
    public String torch;
    public String sondos;
    /**
     * Only price and delivery are doubles; every per-company field here stays a string.
     */
    public double price;

    public double delivery;
    public String date;

    public String dist_address;
    public String user_address;
    public String d_name;
    public String u_name;
    public String d_phone;
    public String u_phone;
    public String dist_location;


}
