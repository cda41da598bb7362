// Stand-in for com.google.android.gms.common.api.Api (Google Play services base): the token that
// names an API added to a GoogleApiClient, such as LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
