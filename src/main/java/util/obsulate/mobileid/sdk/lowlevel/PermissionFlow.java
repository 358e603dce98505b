/*
 * Base event raised when a flow needs permissions granted; it tags itself with the given flow and
 * the GRANT_PERMISSION step, and exposes the requested permission types.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.PermissionsType;
import com.welrotec.mobileid.sdk.lowlevel.events.EventNeedPermission;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionFlow extends
        BaseEvent implements EventNeedPermission {

    private final List<PermissionsType> pt;

    public PermissionFlow(Flow sequencerName, ArrayList<PermissionsType> listPT) {
        super(sequencerName, Flow.Step.GRANT_PERMISSION);
        // The caller's list is kept by reference, so later changes to it show through
        // getPermissionTypeList.
        this.pt = listPT;
    }

    @Override
    public List<PermissionsType> getPermissionTypeList() {
        return this.pt;
    }

}
