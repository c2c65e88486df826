/*
 * Routes each SDK log line through one gate that decides, per call, whether to print to Android's
 * log under a single tag. Each call reads manifest settings through a new ManifestReader and the
 * package name through ReferrerHelper, then prints according to the debug argument. The context
 * argument is used only for the manifest read; the package name and the debuggable flag come from
 * the SDK's app context.
 */
package com.ixvora.ixvora.campaign;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.util.ReferrerHelper;

public class Logger {

    /**
     * debug 1 always prints; debug 0 prints when the manifest value is "no" and the app is
     * debuggable, prints nothing if it is not debuggable, and prints a fixed notice when the value
     * is anything else or null; any other value, such as the 2 used by ReferralTracker, prints
     * nothing unless the package prefix matches.
     */
    private static final void logInternal(Context context, LogLevel logLevel,
                                          String classTag, String logMessage, int debug)
    {
        Context cx = context;
        if (cx == null) {
            cx = ReferralSdk.getAppContext();
        }
        ManifestReader manifestReader = new ManifestReader(cx);
        try{
            ReferrerHelper helper = new ReferrerHelper(ReferralSdk.getAppContext());
            String packageName=helper.getPackageName();
            // A package name with this prefix prints every message, whatever debug says.
            if(packageName.startsWith("com.tnpir_")){
                logLevel.printLog(classTag, logMessage);
            }
            else if(debug==1){
                logLevel.printLog(classTag, logMessage);
            }
            else if(debug==0) {
                if(null != manifestReader.getDisableLog() && manifestReader.getDisableLog().equals("no")) {
                    boolean isInDeBugMode = (0 != (ReferralSdk.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

                    if (isInDeBugMode) {
                        logLevel.printLog(classTag, logMessage);
                    }
                }
                else {
                    logLevel.printLog(classTag, "Logs are disabled from Manifest File.");
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as a null SDK app context, falls back to printing the message.
            logLevel.printLog(classTag, logMessage);
        }

    }

    public static final void log(LogLevel logLevel, String type, String logMessage, int debug)
    {
        logInternal(null, logLevel, type, logMessage, debug);
    }

    public static final void log(LogLevel logLevel, Context context, String type, String logMessage, int debug){

        logInternal(context,logLevel, type, logMessage, debug);

    }


    public static enum LogLevel {
        ERROR, INFO,VERBOSE,DEBUG,WARN, WTF;

        private void printLog(String classTag, String logMessage)
        {
            switch(this)
            {
                case INFO:
                    Log.i("IxvoRa", "{" + classTag + "} " + logMessage);
                    break;
                case ERROR:
                    Log.e("IxvoRa", "{" + classTag + "} " + logMessage);
                    break;
                case DEBUG:
                    Log.d("IxvoRa", "{" + classTag + "} " + logMessage);
                    break;
                case VERBOSE:
                    Log.v("IxvoRa", "{" + classTag + "} " + logMessage);
                    break;
                case WARN:
                    Log.w("IxvoRa", "{" + classTag + "} " + logMessage);
                    break;
                case WTF:
                    Log.wtf("IxvoRa", "{" + classTag + "} " + logMessage);
                    break;
            }
        }
    }
}
