/*
 * Address component with a long name, a short name and a list of type strings, all empty by
 * default.
 */
package com.gardadex.weather.forecast.awaraapps.pro.models.address;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
