/*
 * Loads a Typeface from an asset path, and throws a NullPointerException with a message when no
 * context is given.
 */
package com.syrafen.apps.sdk.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class TTFaces {
    public static Typeface getFont(Context cont,String path){
        if(cont == null){
            throwExcNull();
        }
        return Typeface.createFromAsset(cont.getAssets(), path);
    }
    private static void throwExcNull(){
        throw new NullPointerException("TypeFace Context not set!");
    }
}
