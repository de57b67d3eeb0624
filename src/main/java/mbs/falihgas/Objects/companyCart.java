/*
 * Keeps an integer count per company name, each zero until assigned.
 */
package mbs.falihgas.Objects;

public class companyCart {

    public int watina;
    public int iran;
    public int aman;
    public int nile;
    public int sudagas;
    public int abrsy;
    public int altrify;
    public int pnta;
    public int sondos;
    public int na7la;
    public int gadra;
    public int gabco;

}
