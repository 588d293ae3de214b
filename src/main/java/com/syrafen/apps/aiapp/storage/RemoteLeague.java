package com.syrafen.apps.aiapp.storage;

/**
 * A league from the paramLeagues call, parsed by Gson; selected by its id.
 */
public class RemoteLeague extends CheckContainer {
    public long league_id;
    public String league_name;
    public String country_name;

    @Override
    public String getLabel() {
        return league_name;
    }

    @Override
    public String getValue() {
        // Reported as the selection and compared with favorite ids as text, e.g. 152 gives "152".
        return "" + league_id;
    }

    @Override
    public String getHeader() {
        // Header rows group by this, so lists must come sorted by country_name.
        return country_name;
    }
}
