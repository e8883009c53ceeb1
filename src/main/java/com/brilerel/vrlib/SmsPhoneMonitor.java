/*
 * Passes phone state changes and received SMS to the Unity activity. registeReciver subscribes
 * this receiver to both broadcasts on the activity, and unRegisteReceiver detaches it, guarded by
 * the registered flag. onReceive turns a phone state into a call state code and sends it with the
 * number and the contact names found for it by contactNames. It joins the parts of a multipart SMS
 * into one JSON object and hands that to the activity.
 */
package com.brilerel.vrlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivityPico;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the Unity activity about calls and messages: each phone state change (0 idle, 1 ringing, 2
 * off hook) with the number and the contacts' names for it, and each received SMS as JSON
 * (sender, body, time).
 */
public class SmsPhoneMonitor extends BroadcastReceiver {
    private static final String TAG = "SmsPhoneMonitor";
    private final UnityPlayerNativeActivityPico activity;
    /**
     * True between registeReciver and unRegisteReceiver, so unregistering twice or before
     * registering does nothing instead of throwing from unregisterReceiver.
     */
    private boolean registered;

    public SmsPhoneMonitor(UnityPlayerNativeActivityPico activity) {
        this.activity = activity;
    }

    public void registeReciver() {
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        activity.registerReceiver(this, filter);
        registered = true;
    }

    public void unRegisteReceiver() {
        if (registered) {
            activity.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Any state other than ringing or off hook, including a missing extra, counts as idle
            // (0).
            int phoneState = TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
                    : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK
                    : TelephonyManager.CALL_STATE_IDLE;
            // The number may be null or empty, in which case contactNames returns an empty list
            // and the activity still gets the state.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            activity.onPhoneStateChanged(phoneState, number, contactNames(context, number));
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // Without parts nothing is sent to the activity.
            if (messages == null || messages.length == 0) {
                return;
            }
            StringBuilder body = new StringBuilder();
            // A long message arrives as several parts, appended here in order; sender and time are
            // taken from the first part only.
            for (SmsMessage message : messages) {
                body.append(message.getMessageBody());
            }
            JSONObject sms = new JSONObject();
            try {
                sms.put("sender", messages[0].getOriginatingAddress());
                sms.put("body", body.toString());
                sms.put("time", messages[0].getTimestampMillis());
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
            activity.onSmsReceived(sms);
        }
    }

    /** Empty when the number is unknown or the contacts cannot be read. */
    private static List<String> contactNames(Context context, String number) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(number)) {
            return names;
        }
        // The lookup matches the number as the contacts store it, so one number can yield several
        // names, one per matching contact.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // A null cursor, when the provider gives none, leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "contacts " + e);
        }
        return names;
    }
}
