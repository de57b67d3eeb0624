/*
 * Holds a request identifier, a location and a phone number as strings.
 */
package mbs.falihgas.Objects;

public class FcmData {
    public String request_id;
    public String location;
    public String phone;
}
