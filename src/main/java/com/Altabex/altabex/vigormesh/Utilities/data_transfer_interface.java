/*
 * Passes one chosen row string from a list adapter back to its owner.
 */
package com.Altabex.altabex.vigormesh.Utilities;

public interface data_transfer_interface {
    void setValues(String data);
}
