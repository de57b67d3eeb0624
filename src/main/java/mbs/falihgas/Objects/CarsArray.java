/*
 * Wraps an array of CarI records under the single field mycar.
 */
package mbs.falihgas.Objects;

public class CarsArray {
    public CarI[] mycar;
}
