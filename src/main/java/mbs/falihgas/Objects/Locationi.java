/*
 * Wraps one location string; Locations gathers several of these in an array.
 */
package mbs.falihgas.Objects;

public class Locationi {
    public String location;
}
