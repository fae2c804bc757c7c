/*
 * Turns an operation-mode label back into its numeric mode by exact, case-sensitive comparison
 * with the context's string resources. It returns 2 for mesh root, 3 for mesh node, 4 for range
 * extender, 1 for pure AP, or -1 when nothing matches.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;

public class judge_opmode_type {
    public int get_opmode_by_string(Context context,String mode_name){
        if (mode_name.equals(context.getResources().getString(R.string.common_mesh_root)))
            return 2;
        else if (mode_name.equals(context.getResources().getString(R.string.common_mesh_node)))
            return 3;
        else if (mode_name.equals(context.getResources().getString(R.string.common_range_extender)))
            return 4;
        else if (mode_name.equals(context.getResources().getString(R.string.common_pure_ap)))
            return 1;
        else
            return -1;
    }
}
