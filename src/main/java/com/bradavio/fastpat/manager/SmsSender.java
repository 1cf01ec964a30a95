/*
 * Sends text messages and relays their send results to an SmsListener. sendSms attaches a
 * broadcast PendingIntent carrying the phone number and list position. The inner receiver is
 * active only between register and unregister; it reads those extras back along with the radio's
 * result code and calls onSendSuccess or onSendFailure.
 */
package com.bradavio.fastpat.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.List;

public class SmsSender {

    public static final String SEND_SMS_ACTION = "send_sms_action";

    public static final String PHONE_NUMBER_EXTRA = "phone_num";

    public static final String POSITION_EXTRA = "position";

    /**
     * Set through setListener; with a null listener, results are only logged.
     */
    private SmsListener listener;

    private int requestCode = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, although the filter set up in register already limits
            // delivery to this action.
            if(SEND_SMS_ACTION.equals(intent.getAction())){
                String phoneNumber = intent.getStringExtra(PHONE_NUMBER_EXTRA);
                int position = intent.getIntExtra(POSITION_EXTRA,-1);
                // OK reaches onSendSuccess, every other result code onSendFailure. Position is -1
                // if the extra is missing.
                switch (getResultCode()){
                    case Activity.RESULT_OK:{
                        Log.e("harris","send success");
                        if(listener!=null){
                            listener.onSendSuccess(position,phoneNumber);
                        }
                        break;
                    }
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    default:{
                        Log.e("harris","send failed:"+getResultCode());
                        if(listener!=null){
                            listener.onSendFailure(position,phoneNumber);
                        }
                        break;
                    }
                }
            }
        }
    };

    private Context context;

    public SmsSender(Context context) {
        this.context = context;
    }

    public void setListener(SmsListener listener){
        this.listener = listener;
    }

    public void sendSms(int position,String phoneNumber,String message){
        SmsManager smsManager = SmsManager.getDefault();
        // Long text is split into parts that each fit one SMS. Each part gets the same sent
        // intent, so a three-part message produces three result broadcasts and three listener
        // calls.
        List<String> divideMsgs = smsManager.divideMessage(message);
        Intent intent = new Intent(SEND_SMS_ACTION);
        intent.putExtra(PHONE_NUMBER_EXTRA,phoneNumber);
        intent.putExtra(POSITION_EXTRA,position);
        // Each send gets its own request code, so its PendingIntent keeps this call's phone number
        // and position.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context,requestCode++,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        for(String msg: divideMsgs){
            smsManager.sendTextMessage(phoneNumber,null,msg,sentIntent,null);
        }
    }

    public void register(){
        // Must be called before sending in order to receive results, and paired with unregister on
        // the same context.
        IntentFilter intentFilter = new IntentFilter(SEND_SMS_ACTION);
        context.registerReceiver(receiver,intentFilter);
    }

    public void unregister(){
        // Android throws IllegalArgumentException if the receiver is not currently registered.
        context.unregisterReceiver(receiver);
    }

    /**
     * Receives the position and phone number passed to sendSms, once for each result.
     */
    public interface SmsListener{
        void onSendSuccess(int position,String phoneNumber);
        void onSendFailure(int position,String phoneNumber);
    }
}
