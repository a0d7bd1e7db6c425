/*
 * Shows a network-block notice only when NetworkBlockChecker reports a block and the last showing,
 * stored in preferences, is old enough. A single shared instance is handed out, and the Context it
 * uses is whichever one was passed to getInstance most recently.
 */
package com.syledor.tools.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.PrefsUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.sinocomru.R;

/**
 *
 *这个类是一个单例，只能通过 getInstance() 获得；
 */
public final class NetworkBlockDialog {

	 private SharedPreferences prefs;
	    private Context context;
	    public AlertDialog dialog;

	    private NetworkBlockDialog() {}

	    NetworkBlockDialog(byte b) {
	        this();
	    }

	    public static NetworkBlockDialog getInstance(Context ctx) {
	        // The shared instance's context is overwritten on every call, and a null argument
	        // falls back to the application context, so a later caller changes the context that
	        // showBlockDialog will use.
	        NetworkBlockDialogHolder.INSTANCE.context = ctx == null ? TapatalkApp.getInstance().getApplicationContext() : ctx;
	        return NetworkBlockDialogHolder.INSTANCE;
	    }

	    // Shows the dialog at most once every 48 hours while the network is blocked.
	    public final void showBlockDialog(boolean defaultapi) {
	        prefs = PrefsUtil.getPrefs(context);
	        long lastTime = prefs.getLong(PrefsUtil.KEY_NETWORK_BLOCK_TIME, 0);
	        long currentTime = System.currentTimeMillis();

	        // The window is 60*60*1000*48 = 172,800,000 ms, which still fits in an int; with no
	        // stored time the default 0 makes the difference far larger, so the first check while
	        // blocked always shows.
	        if (NetworkBlockChecker.isBlocked(context) && currentTime - lastTime > 60 * 60 * 1000 * 48) {
	            try {
	                dialog = new AlertDialog.Builder(context).create();
	                View layout = LayoutInflater.from(context).inflate(R.layout.dialog_network_block, null);
	                TtfTypeTextView positiveBtn = layout.findViewById(R.id.positive_btn);
	                dialog.setView(layout);
	                positiveBtn.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        dialog.dismiss();
	                    }
	                });

	                dialog.show();

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            // Stamped after the try block, so the time is saved even when building or showing
	            // the dialog threw, and the next attempt then waits the full window; commit writes
	            // synchronously.
	            prefs.edit().putLong(PrefsUtil.KEY_NETWORK_BLOCK_TIME, currentTime).commit();
	        }

	    }
    
}
