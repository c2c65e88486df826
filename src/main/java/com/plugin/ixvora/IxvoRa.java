/*
 * Routes JavaScript actions to calls on the IxvoRaApi singleton and turns its callbacks back into
 * Cordova results, while also turning launch and new intents into link events. execute picks a
 * handler by action name. Most handlers read fields from args[0], call the API, and register a
 * listener that later answers the saved CallbackContext. A link event from handleIntent is held in
 * lastEvent until at least one callback has been registered through getLinkInfo. It is then pushed
 * to every registered callback with keep-callback set, so the same JS callback can receive later
 * events. handleIntent, consumeEvents and addHandler are synchronized on the plugin instance
 * because addHandler runs on a Cordova pool thread while intents come in through the lifecycle
 * callbacks.
 */
package com.plugin.ixvora;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixvora.ixvora.IRInterfaces.IRCloseButtonCallbackInterface;
import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.UserDetailsCallback;
import com.ixvora.ixvora.IxvoRaApi;

import java.util.ArrayList;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge to the IxvoRa SDK. Each action reads its options from the first element
 * of the JS argument array. A missing or mistyped option is logged and left at its default (null
 * for strings, 0 for ints) instead of failing the call.
 */
public class IxvoRa extends CordovaPlugin {
    /**
     * Only written to the log during initialize.
     */
    private final static String PLUGIN_VERSION = "3.0.8";
    private static final String TAG = "IxvoRa";
    /**
     * These action names are matched exactly, including case, against the action string JS passes
     * to execute.
     */
    private static final String INVITE = "invite";
    private static final String GET_SHARING_DETAILS = "getSharingDetails";
    private static final String TRACKING = "tracking";
    private static final String GET_REFERRING_PARAMS = "getReferringParams";
    private static final String HANDLE_DONE_BUTTON = "HandleDoneButtonActionWithUserInfo";
    private static final String INLINE_BUTTON = "inline_btn";
    private static final String USER_DETAILS = "userDetails";
    private static final String GET_LINK_INFO = "getLinkInfo";
    private static final String WELCOME_MSG = "showWelcomeMessage";
    private static final String REFERRER_CODE = "getReferrerCode";
    private static final String SET_LANGUAGE = "setLocale";
    /**
     * Written by the close-button listener; each press replaces it with a fresh OK result before
     * sending.
     */
    PluginResult result;
    /**
     * Callbacks registered through getLinkInfo. Each call adds another entry and nothing removes
     * them, so every registered callback receives each later link event.
     */
    private ArrayList<CallbackContext> handlers = new ArrayList<>();
    /**
     * Event waiting for its first delivery. A newer intent overwrites one that was never consumed,
     * so only the latest pending event is delivered.
     */
    private JSONObject lastEvent;
    /**
     * Kept as a field so the pool Runnable can read it. If campaignID fails to parse, the value
     * from the previous inline_btn call (or 0) is used.
     */
    int inline_campaign_id = 0;

    /**
     * Returns false only for an unknown action, which Cordova reports to JS as an invalid action.
     * Every known action returns true even when its work fails, because those errors are only
     * logged.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean resp = true;

        Log.e(TAG, "EXECUTE !!");

        // The WebView context is used for every IxvoRaApi.getInstance call made from this plugin.
        final android.content.Context mContext = this.webView.getContext();

        switch (action) {
            case INVITE:
                resp = invite(args, mContext);
                break;

            case GET_SHARING_DETAILS:
                resp = get_sharing_details(args, mContext, callbackContext);
                break;

            case TRACKING:
                resp = tracking(args, mContext, callbackContext);
                break;

            case GET_REFERRING_PARAMS:
                resp = getReferringParams(mContext, callbackContext);
                break;

            case HANDLE_DONE_BUTTON:
                resp = handleDoneButton(mContext, callbackContext);
                break;

            case INLINE_BUTTON:
                resp = sharing_screen(args, mContext);
                break;

            case USER_DETAILS:
                resp = user_details(args, mContext, callbackContext);
                break;

            case GET_LINK_INFO:
                resp = getLinkInfo(callbackContext);
                break;

            case WELCOME_MSG:
                resp = welcome_msg(mContext);
                break;

            case REFERRER_CODE:
                resp = get_referrer_code(mContext, callbackContext);
                break;

            case SET_LANGUAGE:
                resp = set_language(args, mContext);
                break;

            // An unknown action also shows a short toast to the user.
            default:
                Log.e(TAG, "Invalid action : " + action);
                Toast.makeText(mContext, "Invalid action : " + action, Toast.LENGTH_SHORT).show();
                resp = false;

        }
        return resp;
    }

    /**
     * Runs inline_btn on the Cordova thread pool instead of the calling thread. No callback
     * context is passed in, so JS never gets a result for this action.
     */
    private boolean sharing_screen(final JSONArray args, final android.content.Context mContext) {
        Log.i(TAG, "SHARING SCREEN !!");

        try {
            // For {"campaignID": 12} this stores 12; org.json also coerces the string "12" to 12,
            // while a missing key keeps the earlier field value.
            inline_campaign_id = args.getJSONObject(0).getInt("campaignID");
        } catch (Exception e) {
            Log.i(TAG, "PARSE CAMPAIGN ID ERROR : " + e);
        }
        try {
            this.cordova.getThreadPool().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                IxvoRaApi.getInstance( mContext ).inline_btn( inline_campaign_id );
                            }catch (Exception e){
                                Log.i(TAG,"SHARING SCREEN ERROR 1 : "+e);
                            }
                        }
                    }
            );
        }catch (Exception e){
            Log.i(TAG,"SHARING SCREEN ERROR 2 : "+e);
        }
        return true;
    }


    /**
     * Each field is read in its own try, so one missing key does not discard the others. For
     * example, {"name":"A","campaignID":5} sends name "A" and campaignID 5, with mobile, email,
     * subscription and custom value left null. JS is answered only when the API invokes the
     * registered listener.
     */
    private boolean user_details(JSONArray args, final android.content.Context mContext, final CallbackContext sendResponse){

        Log.i(TAG,"USER DETAILS !!");
        String name = null;
        String email = null;
        String mobile = null;
        int campaignID = 0;
        String subscription_ID = null;
        String customValue = null;

        try {
            name = args.getJSONObject(0).getString("name");
        } catch (Exception e) {
            Log.i(TAG, "NAME ERROR : " + e);
        }
        try {
            email = args.getJSONObject(0).getString("email");
        }catch (Exception e){
            Log.i(TAG,"E-MAIL ERROR : "+e);
        }
        try {
            mobile = args.getJSONObject(0).getString("mobile");
        }catch (Exception e){
            Log.i(TAG,"MOBILE ERROR : "+e);
        }
        try {
            campaignID = args.getJSONObject(0).getInt("campaignID");
        }catch (Exception e){
            Log.i(TAG,"CAMPAIGN ID ERROR :"+e);
        }
        try {
            subscription_ID = args.getJSONObject(0).getString("subscriptionID");
        }catch (Exception e){
            Log.i(TAG,"SUBSCRIPTION ID ERROR "+e);
        }
        try {
            customValue = args.getJSONObject(0).getString("customValue");
        }catch (Exception e){
            Log.i(TAG,"CUSTOM VALUE ERROR : "+e);
        }

        // Runs before the listener below is registered, with whatever defaults survived parsing.
        IxvoRaApi.getInstance(mContext).userDetails(name, email, mobile, campaignID, subscription_ID, customValue);
        try {
            IxvoRaApi.getInstance(mContext).userDetailListener(new UserDetailsCallback() {
                @Override
                public void userDetails(JSONObject jsonObject) {
                    // If the response has no Authentication key, getString throws before success
                    // runs, so JS gets no reply from this call.
                    try {
                        Log.e(TAG,"AUTHENTICATION ERROR = "+jsonObject.getString("Authentication"));
                        sendResponse.success(jsonObject.toString());
                    } catch (Exception e){
                        Log.i(TAG,"USER DETAILS LISTENER ERROR :" + e);
                    }
                }
            });
        } catch (Exception e){
            Log.i(TAG,"USER DETAILS ERROR" + e);
        }
        return true;
    }


    /**
     * Follows the same parse-then-call-then-listen pattern as user_details. Because purchaseValue
     * is read with getInt, a JS value of 9.99 reaches the API as 9.
     */
    private boolean tracking(JSONArray args, final android.content.Context mContext, final CallbackContext sendResponse) {

        Log.i(TAG,"TRACKING !!");
        int purchase_value = 0;
        String event_name = null;
        String order_ID = null;
        String refer_code = null;
        String unique_code = null;

        try {
            purchase_value = args.getJSONObject(0).getInt("purchaseValue");
        } catch (Exception e) {
            Log.i(TAG, "PURCHASE VALUE ERROR : " + e);
        }
        try {
            event_name = args.getJSONObject(0).getString("eventName");
        } catch (Exception e) {
            Log.i(TAG, "EVENT NAME ERROR : " + e);
        }
        try {
            order_ID = args.getJSONObject(0).getString("orderID");
        } catch (Exception e) {
            Log.i(TAG, "ORDER ID : " + e);
        }
        try {
            refer_code = args.getJSONObject(0).getString("referCode");
        } catch (Exception e) {
            Log.i(TAG, "REFER CODE : " + e);
        }
        try {
            // This key uses an underscore, unlike the camelCase keys above, so JS must send
            // "unique_code" exactly.
            unique_code = args.getJSONObject(0).getString("unique_code");
        } catch (Exception e) {
            Log.i(TAG, "UNIQUE CODE : " + e);
        }

        // The tracking request is issued before its response listener is registered below.
        IxvoRaApi.getInstance(mContext).tracking(event_name,order_ID, purchase_value, refer_code, unique_code);
        try {
            IxvoRaApi.getInstance(mContext).ir_TrackingCallbackListener(new IRTrackingCallback() {
                @Override
                public void ir_trackingCallbackForEventName(JSONObject response){
                    Log.i(TAG,"TRACKING RESPONSE : " + response);
                    // The JSON is sent as a string, so JS must parse it itself.
                    sendResponse.success(response.toString());
                }
            });
        } catch (Exception e){
            Log.i(TAG,"TRACKING CALLBACK ERROR : " + e);
        }
        return true;
    }


    /**
     * Fire-and-forget: the callback context is not passed, so JS receives no result.
     */
    private boolean welcome_msg(final android.content.Context mContext){
        Log.i(TAG,"WELCOME MESSAGE !!");
        IxvoRaApi.getInstance(mContext).showWelcomeMessage();
        return true;
    }

    /**
     * Answers JS only from inside the API's referrer-code callback; an exception while registering
     * it is logged and the JS call stays unanswered.
     */
    private boolean get_referrer_code(final android.content.Context mContext, final CallbackContext sendResponse){

        Log.i(TAG,"GET REFERRER CODE !!");
        try {
                IxvoRaApi.getInstance(mContext).getReferrerCode(new IRTrackReferrerCode() {
                    @Override
                    public void getReferrerCode(String referCode) {
                        // A null, empty or single-space code is reported as the literal text
                        // "null", so JS always receives a string.
                        if(referCode == null || referCode.equals("")|| referCode.equals(" ")) {
                            sendResponse.success("null");
                        } else {
                            sendResponse.success(referCode);
                        }
                    }
                });
        } catch (Exception e){
            Log.i(TAG,"REFERRER CALLBACK ERROR : " +e);
        }
        return true;
    }


    /**
     * Forwards the locale only when localeCode was read successfully. JS receives no result either
     * way.
     */
    private boolean set_language(JSONArray args, final android.content.Context mContext){

        Log.i(TAG,"SET LOCALE !!");
        String localeCode = null;

        try {
            localeCode = args.getJSONObject(0).getString("localeCode");
        } catch (Exception e) {
            Log.i(TAG, "LOCAL CODE ERROR : " + e);
        }

        if (localeCode != null) {
            IxvoRaApi.getInstance(mContext).setLocale(localeCode);
        } else {
            Log.i(TAG,"LOCAL CODE IS NULL !!");
        }
        return true;
    }


    /**
     * When showRule is missing, invite still runs with a null rule.
     */
    private boolean invite(JSONArray args, final android.content.Context mContext) {

        Log.i(TAG,"INVITE !!");
        String showRule = null;
        try {
            showRule = args.getJSONObject(0).getString("showRule");
        } catch (Exception e) {
            Log.i(TAG, "SHOW RULE ERROR : " + e);
        }

        IxvoRaApi.getInstance( mContext ).invite(showRule);
        return true;
    }


    /**
     * Reads the same name, email, mobile and campaignID fields as user_details, but passes them
     * after the listener argument. The reply is sent only from that listener.
     */
    private boolean get_sharing_details(JSONArray args, final android.content.Context mContext, final CallbackContext sendResponse) {
        Log.i(TAG,"GET SHARING DETAILS !!!!");
        String name = null;
        String email = null;
        String mobile = null;
        int campaignID = 0;
        try {
            name  = args.getJSONObject(0).getString("name");
        }catch (Exception e){
            Log.i(TAG,"NAME ERROR : " +e);
        }
        try {
            email = args.getJSONObject(0).getString("email");
        }catch (Exception e){
            Log.i(TAG,"E-MAIL ERROR : "+e);
        }
        try {
            mobile = args.getJSONObject(0).getString("mobile");
        }catch (Exception e){
            Log.i(TAG,"MOBILE ERROR : "+e);
        }
        try {
            campaignID = args.getJSONObject(0).getInt("campaignID");
        }catch (Exception e){
            Log.i(TAG,"CAMPAIGN-ID ERROR : "+e);
        }
        try {
           IxvoRaApi.getInstance(mContext).getSharingDetails(
                    new IxvoRaSharingInterface() {
                        @Override
                        public void getShareData(JSONObject response){
                            try {
                                // As in user_details, a response without Authentication throws
                                // here and skips the success call.
                                Log.i(TAG,"GET SHARING DETAILS AUTHENTICATION : " + response.getString("Authentication"));
                                sendResponse.success(response.toString());
                            }catch (Exception e){
                                Log.i(TAG,"AUTHENTICATION ERROR : "+e);
                            }
                        }
                   }
            ,name, email, mobile, campaignID);
        } catch (Exception e){
               Log.i(TAG,"GET SHARING DETAILS LISTENER ERROR : "+e);
        }
        return true;
    }

    /**
     * Only registers a listener and sends nothing right away. Keep-callback is set on each result,
     * so every done-button press reaches the same JS callback.
     */
    private boolean handleDoneButton(final android.content.Context mContext, final CallbackContext sendResponse) {

        Log.i(TAG,"HANDLE DONE BUTTON ACTION WITH USER INFO !!");
        try {
            IxvoRaApi.getInstance(mContext).closeButtonListener(new IRCloseButtonCallbackInterface() {
                @Override
                public void HandleDoneButtonAction() {
                    result = new PluginResult(PluginResult.Status.OK, "success");
                    result.setKeepCallback(true);
                    sendResponse.sendPluginResult(result);
                }
            });
        }catch (Exception e){
            Log.i(TAG,"CLOSE BUTTON LISTENER ERROR : "+e);
        }
        return true;
    }

    /**
     * Answers synchronously with whatever getReferringParams returns. An exception is only logged,
     * which leaves the JS callback unanswered.
     */
    private boolean getReferringParams(final android.content.Context mContext,final CallbackContext callbackContext) {

        Log.i(TAG,"GET REFERRING PARAMS !!");
        try {
            callbackContext.success(IxvoRaApi.getInstance(mContext).getReferringParams());
        }catch (Exception e){
            Log.i(TAG,"GET REFERRING PARAMS ERROR : "+e);
        }
        return true;
    }


    /**
     * Registers the callback from a pool thread; if an intent event is already pending, addHandler
     * delivers it at once.
     */
    private boolean getLinkInfo(final CallbackContext backResponse) {
        try {
            this.cordova.getThreadPool().execute(
                    new Runnable(){
                        @Override
                        public void run() {
                            try {
                                addHandler(backResponse);
                            }catch (Exception e){
                                Log.i(TAG," GET LINK INFO ERROR : "+e);
                            }
                        }
                    });
        } catch (Exception e){
            Log.i(TAG," GET LINK INFO ERROR : "+e);
        }
        return true;
    }


    /**
     * Handles the intent that started the activity, so a link that opened the app lands in
     * lastEvent before JS has registered through getLinkInfo.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.i(TAG,"INITIALIZE !!");
        Log.i(TAG, "CORDOVA PLUGIN VERSION :" + PLUGIN_VERSION);
        try {
            handleIntent(cordova.getActivity().getIntent());
        } catch (Exception e){
            Log.i(TAG, "GETTING INTENT FROM ACTIVITY : " + e);
        }
    }

    /**
     * Covers intents delivered to an already running activity; they go through the same parsing as
     * the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "ON NEW INTENT !!");
        try {
            handleIntent(intent);
        }catch (Exception e){
            Log.i(TAG,"ON NEW INTENT ERROR : "+e);
        }
    }

    private synchronized void handleIntent(Intent intent) {
        Log.i(TAG," INSIDE HANDLE INTENT !!");
        String intentAction = intent.getAction();
        Uri intentUri = intent.getData();
        JSONObject result = new JSONObject();
        JSONObject params = new JSONObject();
        JSONObject url = new JSONObject();
        // The query and URL parts have separate try blocks, so a failure reading the query still
        // lets the event go out with only its url part.
        if (Intent.ACTION_VIEW.equals(intentAction) && intentUri != null) {
            try {
                Set<String> nameSet = intentUri.getQueryParameterNames();
                for(String name : nameSet) {
                    // For a name repeated in the query, getQueryParameter returns only its first
                    // value.
                    params.put(name, intentUri.getQueryParameter(name));
                }
                result.put("parameters", params);
            } catch (Exception e){
                Log.i(TAG,"QUERY PARAMETER ERROR : "+e);
            }
            try {
                String scheme = intentUri.getScheme();
                String host = intentUri.getHost();
                String path = intentUri.getPath();
                url.put("scheme", scheme);
                url.put("host", host);
                url.put("path", path);
                result.put("url", url);
                // The event is stored and pushed only after the url part has been added without
                // error.
                lastEvent = result;
                consumeEvents();
            } catch (Exception e) {
                Log.i(TAG, "PARSING JSON ERROR : " + e);
            }
        } else if (intent.hasExtra("source")  && intent.getStringExtra("source").equalsIgnoreCase("nv")) {
            try {
                Bundle bundle = intent.getExtras();
                JSONObject json = new JSONObject();
                if (bundle != null) {
                    String type = "push";
                    for (String key : bundle.keySet()) {
                        try {
                            // JSONObject.wrap converts each extra value. If one key fails, it is
                            // skipped silently and the other keys are kept.
                            json.put(key, JSONObject.wrap(bundle.get(key)));
                            if (key.equals("nv_type")) {
                                // The type stays "push" unless an nv_type extra is present, in
                                // which case its string form is used.
                                type = bundle.get(key).toString();
                            }
                        } catch (Exception e) {
                        }
                    }
                    json.put("type", type);
                    result.put("parameters", json);
                    lastEvent = result;
                    consumeEvents();
                }
            } catch (Exception exe) {
                Log.i(TAG, "HANDLE INTENT PARSE DATA ERROR : " + exe);
            }
        }
    }

    /**
     * The event is cleared only after it has been sent to every handler. With no handlers it stays
     * pending for the next addHandler.
     */
    private synchronized void consumeEvents(){
        if(handlers.size() != 0 && lastEvent != null){
            for (CallbackContext handler : handlers) {
                sendToJs(lastEvent, handler );
            }
            lastEvent = null;
        }
    }
    /**
     * Flushes right after adding, so a callback registered after a link arrived still receives it.
     */
    private synchronized void addHandler(CallbackContext callback) {
        handlers.add(callback);
        consumeEvents();
    }
    /**
     * Keep-callback leaves the JS callback open, so the same callback can receive further link
     * events.
     */
    private void sendToJs(JSONObject result, CallbackContext callback) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result.toString());
        pluginResult.setKeepCallback(true);
        callback.sendPluginResult(pluginResult);
    }

    /**
     * This hook and the lifecycle overrides below only log; they hold no state and add no
     * behavior.
     */
    @Override
    protected void pluginInitialize() {
        Log.i(TAG,"PLUGIN INITIALIZE !!!!");
    }

    @Override
    public void onPause(boolean multitasking) {
        Log.i(TAG,"ON PAUSE !!!!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG,"ON ACTIVITY RESULT !!");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"ON DESTROY !!");
    }

    @Override
    public void onResume(boolean multitasking) {
        Log.i(TAG,"ON RESUME !!");
    }

    @Override
    public void onStart() {
        Log.i(TAG,"ON START !!");
    }

    @Override
    public void onStop() {
        Log.i(TAG,"ON STOP !!");
    }
}
