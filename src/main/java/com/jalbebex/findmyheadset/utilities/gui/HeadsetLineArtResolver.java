/*
 * Chooses the line-art drawable for a Bluetooth device from its advertised name. A static table
 * maps exact device names to drawables, and several names share one image. Names not in the table
 * fall back to a generic image if the brand check recognises the device, or to a competitor image
 * otherwise.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.bluetooth.BluetoothDevice;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.utilities.general.JalbebexDeviceResolver;

import java.util.HashMap;
import java.util.Map;

public class HeadsetLineArtResolver {
    /**
     * Filled once in the static initializer when the class loads. Keys must match
     * BluetoothDevice.getName() exactly, including case and spaces.
     */
    private static Map<String, Integer> sNameToDrawableResourceId = new HashMap<String, Integer>();
    static {
        // Put Names and corresponding drawable IDs into Map
        sNameToDrawableResourceId.put( "PLT_M25-M29", R.drawable.plt_m25 );
        sNameToDrawableResourceId.put( "PLT_M55", R.drawable.plt_m55 );
        sNameToDrawableResourceId.put( "PLT_M50", R.drawable.plt_m50 );
        sNameToDrawableResourceId.put( "PLT_M155", R.drawable.plt_marque );
        sNameToDrawableResourceId.put( "PLT_M165", R.drawable.plt_marque_2 );
        sNameToDrawableResourceId.put( "PLT_A170", R.drawable.plt_marque_2 );
        sNameToDrawableResourceId.put( "PROJalbebex", R.drawable.plt_voyager_pro );
        sNameToDrawableResourceId.put( "PLT_VoyagerPRO", R.drawable.plt_voyager_pro_hd );
        sNameToDrawableResourceId.put( "Voyager PRO UC v2", R.drawable.plt_voyager_pro_uc );
        sNameToDrawableResourceId.put( "Voyager PRO+", R.drawable.plt_voyager_pro );
        sNameToDrawableResourceId.put( "PLT_M1100", R.drawable.plt_savor_m1100 );
        sNameToDrawableResourceId.put( "PLT_BBTGO", R.drawable.plt_backbeat_go );
        sNameToDrawableResourceId.put( "PLT_BB903+", R.drawable.plt_backbeat_903 );
        sNameToDrawableResourceId.put( "PLT_BB903", R.drawable.plt_backbeat_903 );
        sNameToDrawableResourceId.put( "PLT_Legend", R.drawable.plt_voyager_legend );
        sNameToDrawableResourceId.put( "Moorea8670", R.drawable.plt_voyager_legend );
    }

    public static int getDrawableResource( BluetoothDevice currentBluetoothDevice ) {
        // Generic art is the starting value, so it is also what a recognised device without a
        // table entry ends up with.
        int drawableResourceIdToReturn = R.drawable.plt_generic;

        // The lookup is case-sensitive, so a name that differs only in case from a key goes to the
        // fallback branch.
        if( sNameToDrawableResourceId.containsKey( currentBluetoothDevice.getName() ) ) {
            drawableResourceIdToReturn = sNameToDrawableResourceId.get( currentBluetoothDevice.getName() );
        }
        else {
            // Unlisted names are split by the brand check: recognised devices keep the generic
            // art, and all others get the competitor image.
            if( JalbebexDeviceResolver.isJalbebexDevice( currentBluetoothDevice ) ) {
                drawableResourceIdToReturn = R.drawable.plt_generic;
            }
            else {
                drawableResourceIdToReturn = R.drawable.competitor;
            }
        }

        return drawableResourceIdToReturn;
    }
}
