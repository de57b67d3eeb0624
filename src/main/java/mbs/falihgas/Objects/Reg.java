/*
 * Pairs an integer user type with a passkey string.
 */
package mbs.falihgas.Objects;

public class Reg {
    public int user_type;
    public String passkey;
}
