/*
 * Callers receive the facade typed as ToneLibraryFacadeInterface, while the concrete
 * ToneLibraryFacade is constructed inside getInstance.
 */
package com.jalbebex.findmyheadset.utilities.tone.facade;

import com.jalbebex.findmyheadset.utilities.tone.ToneLibraryFacade;

/**
 * Lazily creates and returns the shared facade instance.
 */
public class ToneLibraryFacadeFactory {

    private static ToneLibraryFacadeInterface sInstance;

    public static ToneLibraryFacadeInterface getInstance() {
        // The first call constructs the facade, and later calls return that same object.
        if (sInstance == null) {
            sInstance = new ToneLibraryFacade();
        }
        return sInstance;
    }
}
