/*
 * Builds and sends broadcast Intents that carry an action and optional extras, through one shared
 * instance that keeps the Context passed on first use. Each send variant builds a new Intent, sets
 * the action, and adds only the extras whose keys (and, for strings, values) are non-empty before
 * broadcasting. sendDelayed runs send on a timer thread after the given delay.
 */
package com.quavador.aimusic.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavador.ailog.AILog;

import java.util.Timer;
import java.util.TimerTask;

public class BroadcastSender {
    private Context context;
    private Intent intent;
    private static BroadcastSender instance;
    private BroadcastSender(Context context) {
        super();
        this.context = context;
        intent = new Intent();
    }
    /**
     * Synchronized so that two threads calling this first cannot create two instances; the stored
     * Context is whichever caller wins, and later arguments are ignored.
     */
    public synchronized static BroadcastSender getInstance(Context context){
        if (null == instance){
            instance = new BroadcastSender(context);
        }
        return instance;
    }
    public synchronized void send(String action, String key, String actionExtra){
        // A fresh Intent per call keeps extras from an earlier send out of this one, and the send
        // methods are synchronized so that calls from timer threads don't share it.
        intent = new Intent();
        intent.setAction(action);
        // Both key and value must be non-empty; a null or empty value drops the extra, so the
        // broadcast carries only the action.
        if(!TextUtils.isEmpty(key) &&!TextUtils.isEmpty(actionExtra)){
            intent.putExtra(key, actionExtra);
        }
        context.sendBroadcast(intent);
    }
    /**
     * delay is in milliseconds, as Timer.schedule takes it, and the call returns at once.
     */
    public void sendDelayed(final String action , final String key,
                            final String actionExtra, long delay) {
        AILog.i("SendBroadCastUtil",action);
        // Each call creates a new Timer, cancelled once it fires so that its thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run(){
                send(action, key, actionExtra);
                timer.cancel();

            }
        }, delay);
    }

    public synchronized void sendWithBoolean(String action, String key, boolean actionExtra){
        intent = new Intent();
        intent.setAction(action);
        // Only the key is checked here, since a boolean value cannot be empty.
        if(!TextUtils.isEmpty(key)){
            intent.putExtra(key, actionExtra);
        }
        context.sendBroadcast(intent);
    }

    public synchronized void sendWithInt(String action, String key, int actionExtra){
        intent = new Intent();
        intent.setAction(action);
        if(!TextUtils.isEmpty(key)){
            intent.putExtra(key, actionExtra);
        }
        context.sendBroadcast(intent);
    }

    public synchronized void sendKeyStatus(String action, int key, boolean status){
        intent = new Intent();
        intent.setAction(action);
        intent.putExtra("key", key);
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    public synchronized void sendWithExtras(String action, String key, String actionExtra ,String key2,int actionExtra2){
        intent = new Intent();
        intent.setAction(action);
        if(!TextUtils.isEmpty(key) &&!TextUtils.isEmpty(actionExtra)){
            intent.putExtra(key, actionExtra);
        }
        // Each pair is checked on its own: an empty actionExtra with key2 set yields an Intent
        // holding only the int extra.
        if(!TextUtils.isEmpty(key2)){
            intent.putExtra(key2, actionExtra2);
        }
        context.sendBroadcast(intent);
    }

}
