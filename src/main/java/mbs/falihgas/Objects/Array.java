/*
 * Holds a list of MyRequest records in one public array field.
 */
package mbs.falihgas.Objects;

public class Array {
    public MyRequest[] history;
}
