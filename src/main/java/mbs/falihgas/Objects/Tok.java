/*
 * Holds a location, request identifier, dist_location and phone as strings.
 */
package mbs.falihgas.Objects;

public class Tok {
    public String location;
    public String request_id;
    public String dist_location;
    public String phone;
}
