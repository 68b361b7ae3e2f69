// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves; see README.
package com.adobe.fre;

public class FRENoSuchNameException extends Exception {
    public FRENoSuchNameException(String message) {
        super(message);
    }
}
