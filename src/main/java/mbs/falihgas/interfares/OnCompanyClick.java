/*
 * Callback for company selection and for per-item amount changes.
 */
package mbs.falihgas.interfares;

import mbs.falihgas.models.companyModel;

public interface OnCompanyClick {
    void onCompanyClick(companyModel i);

    void onAmountChanged(String item, int amount);
}
