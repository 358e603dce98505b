/*
 * Reports which runtime permissions the app still lacks, checking only location, so the returned
 * list holds at most PermissionsType.GEO_LOCATION. Permission checks go through the application
 * context taken from the LowLevelServiceImpl held by ContextHolder.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.PermissionsType;

import java.util.ArrayList;

public final class LocationPermissions extends ContextHolder {
    public LocationPermissions(LowLevelServiceImpl context) {
	  super(context);
    }
    
    /**
     * Below API level M the version test short-circuits to false, so the list is always empty
     * there. A new list is built on each call.
     */
    public final ArrayList getMissingPermissions(){
	  ArrayList missingPermissions = new ArrayList();
	  // Location counts as missing only when neither coarse nor fine location is granted
	  boolean isPermissionMissing =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
                      && context.getConfiguration()
                                .getAndroidApplicationContext()
                                .checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED 
                      		 && context.getConfiguration()
                                       .getAndroidApplicationContext()
                                      .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);	         
                              
        if (isPermissionMissing) { 
            missingPermissions.add(PermissionsType.GEO_LOCATION); 
        }
        return missingPermissions;
    }    
}
