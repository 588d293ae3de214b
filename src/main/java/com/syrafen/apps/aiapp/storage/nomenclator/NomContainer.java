/*
 * Holds nomenclator tables of odds labels and resolves codes to display labels. The bet-generator
 * getters search odd_details_betgen, while the plain and provider-code getters search
 * odds_general. Each lookup matches case-insensitively and returns the first hit. Every label
 * getter returns the code it was given when no entry matches, so an unknown code displays as
 * itself.
 */
package com.syrafen.apps.aiapp.storage.nomenclator;

public class NomContainer {

    public NomBetGenContainer[] odds_general;

    public NomGameContainer[][] odds_format_game_screen;

    public NomBetGenContainer []odd_details_betgen;

    public NomInfoContainer[] odds_info_general;

    public NomBetGenContainer getBetGenContByCode(String code){
        // Throws if odd_details_betgen is null or an entry has a null code; null entries, such as
        // the one a trailing comma leaves, are skipped.
        for (NomBetGenContainer betGenContainer : odd_details_betgen) {
            if (betGenContainer != null && betGenContainer.code.equalsIgnoreCase(code)) {
                return betGenContainer;
            }
        }
        return null;
    };
    public String getBetGenShortLabelByCode(String code){

        NomBetGenContainer betGenContainer = getBetGenContByCode(code);

        if (betGenContainer != null) {
            return betGenContainer.s_name;
        }
        return code;
    }
    public String getBetGenLongLabelByCode(String code){

        NomBetGenContainer betGenContainer = getBetGenContByCode(code);
        if (betGenContainer != null) {
            return betGenContainer.l_name;
        }
        return code;
    };

    public String getShortLabelByCode(String code){
        // Searches odds_general through getContByCode, not the odd_details_betgen table the BetGen
        // getters use.
        NomBetGenContainer betGenContainer = getContByCode(code);
        if (betGenContainer != null) {
            return betGenContainer.s_name;
        }
        return code;
    }
    /**
     * Finds nothing while odds_general is missing, as in the built-in nomenclator.
     */
    public NomBetGenContainer getContByCode(String code) {
        if (odds_general == null)
            return null;
        for (NomBetGenContainer betGenContainer : odds_general) {
            // Each entry and its code must be non-null here, since neither is checked before
            // equalsIgnoreCase.
            if (betGenContainer.code.equalsIgnoreCase(code)) {
                return betGenContainer;
            }
        }
        return null;
    }

    public NomBetGenContainer getContByProviderCode(String provider_code) {
        if (odds_general == null)
            return null;
        for (NomBetGenContainer betGenContainer : odds_general) {
            // Matches on code_provider rather than code, so each entry's code_provider must be
            // non-null.
            if (betGenContainer.code_provider.equalsIgnoreCase(provider_code)) {
                return betGenContainer;
            }
        }
        return null;
    }

    public String getShortLabelByProviderCode(String code){
        NomBetGenContainer betGenContainer = getContByProviderCode(code);
        if (betGenContainer != null) {
            return betGenContainer.s_name;
        }
        return code;
    }

}
