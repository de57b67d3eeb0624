/*
 * Groups a name, a car identifier and a phone number as plain strings.
 */
package mbs.falihgas.Objects;

public class CarI {
    public String name;
    public String car_id;
    public String phone;
}
