/*
 * Holds an array of Locationi entries, each carrying one location string.
 */
package mbs.falihgas.Objects;

public class Locations {
    public Locationi[] locations;
}
