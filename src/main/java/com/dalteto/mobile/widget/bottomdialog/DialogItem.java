/*
 * An entry of the AddressPicker lists: its shown name, its id (handed back when the next level is
 * loaded) and its guid.
 */
package com.dalteto.mobile.widget.bottomdialog;

public interface DialogItem {
    String getName();

    String getId();

    String getGuid();
}
