/*
 * Stores one numeric price per company name and looks one up by its string key through
 * returnPrice.
 */
package mbs.falihgas.Objects;

public class Price {

    public double watina;
    public double iran;
    public double aman;
    public double nile;
    public double sudagas;
    public double abrsy;
    public double altrify;
    public double pnta;
    public double organizer;
    public double na7la;
    public double gadra;
    public double pipe;
    public double gabco;
    public double torch;
    public double sondos;

    /**
     * Matches company against twelve exact, case-sensitive labels and returns the field of the
     * same name; organizer, pipe, torch and any other string get 0. A null company throws
     * NullPointerException, since a switch on String dereferences it. Example: returnPrice("nile")
     * gives the nile field, while returnPrice("Nile") gives 0.
     */
    public double returnPrice(String company) {
        double price;
        switch (company) {
            case "watina":
                price = watina;
                break;
            case "iran":
                price = iran;
                break;
            case "aman":
                price = aman;
                break;
            case "nile":
                price = nile;
                break;
            case "sudagas":
                price = sudagas;
                break;
            case "abrsy":
                price = abrsy;
                break;
            case "altrify":
                price = altrify;
                break;
            case "pnta":
                price = pnta;
                break;
            case "na7la":
                price = na7la;
                break;
            case "gadra":
                price = gadra;
                break;
            case "gabco":
                price = gabco;
                break;
            case "sondos":
                price = sondos;
                break;
            // Unmatched names land here, so a returned 0 cannot be told apart from a stored zero
            // price.
            default:
                price = 0;
        }
        return price;
    }

}
