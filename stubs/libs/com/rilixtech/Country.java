// Stands for com.rilixtech.Country of the CountryCodePicker library (not served by any registry):
// one country the picker offers, handed to CountryCodePicker.OnCountryChangeListener.
package com.rilixtech;

/**
 * Unlike the library's Country, whose values app code reads through public getters such as
 * getName(), this stub keeps them only in package-private fields and has no getters, so code
 * outside com.rilixtech cannot read them here.
 */
public class Country {

    /** ISO 3166 region code, e.g. "TR". */
    final String nameCode;
    /** Calling code without '+', e.g. "90". */
    final String phoneCode;
    /** Name in the device's language. */
    final String name;

    Country(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }
}
