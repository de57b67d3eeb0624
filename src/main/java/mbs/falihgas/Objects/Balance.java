/*
 * Carries a single balance value kept as text, not as a number.
 */
package mbs.falihgas.Objects;

public class Balance {
    public String balance;
}
