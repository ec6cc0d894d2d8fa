package com.calrorel.solar.solarcalculate.util;

/**
 * Told by DialogSetMap_Fragment when OK has stored the new site and mode in VariableManager.
 */
public interface DialogClickListener {
    void onDialogSetMapFinish();
}
