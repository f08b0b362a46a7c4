/*
 * Told when AddressPicker has an entry chosen on every level (the entries in level order) or when
 * its close button is tapped.
 */
package com.dalteto.mobile.widget.bottomdialog;

import java.util.ArrayList;

public interface AddressSelectListener {
    void onAddressSelected(ArrayList<DialogItem> items);

    void onClose();
}
