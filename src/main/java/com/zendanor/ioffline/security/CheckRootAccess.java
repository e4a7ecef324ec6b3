/*
 * Static root and build-environment checks for the security package. Root availability, granted
 * root access, process killing and the root shell are delegated to the RootTools library. The
 * other checks look at Build fields and at whether a fixed APK path exists.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.os.Build;

import com.zendanor.android.commons.log.Logger;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class CheckRootAccess {
	
	private static final String SUPER_USER_APK = "/system/app/Superuser.apk";
	private Context context;
	
	static boolean isRootAccess(){
		return RootTools.isRootAvailable();
	}
	
	public static boolean isRootAccessGiven(){
		return RootTools.isAccessGiven();
	}
	
	 /**
	  * Only checks that the fixed path exists; any Throwable is swallowed and reported as false.
	  */
	 static boolean isSuperUserAPKInstalled(){
	  try {
	    File file = new File(SUPER_USER_APK);
	    if(file.exists()){
	    	 return true;
	    }
	  } catch (Throwable e) {
	  }
	  return false;
	}
	 
	 /**
	  * Build.TAGS may be null, and that case yields false.
	  */
	 static boolean checkSuBuildTags(){
		    String tags = Build.TAGS;
		    if (tags != null && tags.contains("test-keys")) {
		    		 return true;
		    }
		    return false;
	}

	 static boolean isBuildTypeEng(){
		 String ptype = Build.TYPE;
		 Logger.debug(CheckRootAccess.class, "build type is "+ptype);
		 if(Build.TYPE.equals("eng")){
			 return true;
		 }
		 return false;
	 }
	 
	 /**
	  * Decides only on Build.MODEL equal to "google_sdk"; the tags are logged but not used in the
	  * decision.
	  */
	 static boolean isRunningOnEmulator(){
		 String pmodel = Build.MODEL;
		 Logger.debug(CheckRootAccess.class, "model type is "+pmodel);
		 String ptag = Build.TAGS;
		 Logger.debug(CheckRootAccess.class, "tag type is "+ptag);
		 if(Build.MODEL.equals("google_sdk")){
			 return true;
		 }
		 return false;
	 }
	 
	 static boolean killProcess(String processName){
		return RootTools.killProcess(processName);
	 }
	 
	 /**
	  * Returns null when the root shell cannot be started, whether from IO failure, timeout or
	  * denied root.
	  */
	 static Shell startRootShellCommand() {
			  Shell shell = null;
			  try {
			   shell = Shell.startRootShell();
			  } catch (IOException e) {
			   e.printStackTrace();
			  } catch (TimeoutException e) {
			   e.printStackTrace();
			  } catch (RootDeniedException e) {
			   e.printStackTrace();
			  }
			  return shell;
	}
}
