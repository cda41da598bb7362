// Stand-in for LibraryInitializer from the app maker's in-house library (com.ndiviapps.lib), which
// is not served anywhere. Its one caller, MainActivity.initLibrary, calls init once at start-up;
// nothing in this app depends on anything it would set up, so init does nothing.
package com.ndiviapps.lib;

import android.content.Context;

public class LibraryInitializer {

    private LibraryInitializer() {
    }

    public static void init(Context context) {
    }
}
