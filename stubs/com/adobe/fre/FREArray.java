// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves; see README.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FREArray extends FREObject {
    private final List<FREObject> items = new ArrayList<>();

    private FREArray() {
        super(null);
    }

    public static FREArray newArray(int length) throws FREASErrorException, FREWrongThreadException {
        FREArray array = new FREArray();
        array.items.addAll(Collections.nCopies(length, null));
        return array;
    }

    public void setObjectAt(long index, FREObject value)
            throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        while (items.size() <= index) {
            items.add(null);
        }
        items.set((int) index, value);
    }

    /**
     * Declares no exceptions here, unlike AIR's FREArray.getLength, which declares
     * FREInvalidObjectException and FREWrongThreadException.
     */
    public long getLength() {
        return items.size();
    }

    public FREObject getObjectAt(long index) {
        return items.get((int) index);
    }
}
