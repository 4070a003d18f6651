/*
 * Shows a dialog asking whether an app may run a root command, then writes "ALLOW" or "DENY" back
 * over an abstract local socket. onCreate reads the caller uid, desired uid, command and socket
 * name from the launching intent and connects to that socket. It fills in the app's label and
 * icon, then hands the intent's policy code to setupButtons. setupButtons picks the buttons and
 * the message and may answer at once through finishWithResult. For code -1000 it can also start an
 * update check, after which updateState runs the later steps (203 to 206), possibly binding a scan
 * engine, and finally re-enters setupButtons with a new code. The responded flag ensures onDestroy
 * sends DENY only when no reply has been written yet.
 */
package com.qihoo.root;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.root.provider.AppsContract;
import com.qihoo.root.provider.PermissionsProvider;
import com.qihoo.root.provider.PkgsContract;
import com.qihoo.root.util.RootUtils;
import com.qihoo.root.util.UpdateChecker;
import com.qihoo.root.widget.DialogActivity;
import com.qihoo360.mobilesafe.su.policy.SuPolicy;
import com.qihoo360.mobilesafe.scanner.service.ScanEngine;
import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SuRequestActivity extends DialogActivity implements
        View.OnClickListener {

    /**
     * Default shared preferences, holding last_remember_value and auto_diagnosis; assigned only in
     * onCreate when the caller check passes.
     */
    private SharedPreferences prefs;

    /**
     * Uid of the requesting app from the "caller_uid" extra; every label, icon, package and policy
     * lookup in this class uses it.
     */
    int callerUid = 0;
    private int desiredUid = 0;
    private String desiredCmd = "";
    /**
     * When non-null, this text replaces the generated message; a "%1$s" inside it is filled with
     * the app label. It comes from the intent and is overwritten by the resolved policy in step
     * 203.
     */
    private String remindText = null;
    /**
     * Connected in onCreate; finishWithResult writes exactly one reply to it and closes it.
     */
    private LocalSocket socket;

    /**
     * Number shown in the countdown suffix that buildButtonLabel appends to the primary button.
     */
    int countdownSeconds = 15;
    Button primaryButton = null;
    /**
     * Primary button text before the countdown suffix is added, kept so the label can be rebuilt
     * as the count changes.
     */
    String originalButtonText = null;
    /**
     * Set for codes 0 and 2; setupButtons maps it to SyncState.setAllow(0), and any other code to
     * setAllow(1).
     */
    boolean allowMode = false;
    /**
     * Set first thing in finishWithResult so onDestroy and the key handler do not send a second
     * reply.
     */
    private boolean responded = false;
    /**
     * Pairs bindService with unbindService; set before binding and cleared before each unbind.
     */
    private boolean serviceBound = false;

    ResultHandler messageHandler = new ResultHandler(this);
    private View progressView;
    private View buttonsView;
    private ImageView loadingIcon;
    private TextView statusText;
    /**
     * There are two pairs of allow/deny button ids; swapButtons exchanges them. onClick treats
     * only a click on primaryButtonId as allow.
     */
    private int primaryButtonId = R.id.btnOK1;
    private int secondaryButtonId = R.id.btnCancel2;
    private int altPrimaryButtonId = R.id.btnOK2;
    private int altSecondaryButtonId =R.id.btnCancel1;
    private CheckBox rememberCheckBox;

    private TextView appNameText;
    private ImageView appIcon;
    private TextView warningText;
    private Handler handler;
    private static boolean checkedFlag = false;
    boolean pendingFlag = false;
    /**
     * True from step 202 (progress view shown during the update check) until step 206 restores the
     * buttons.
     */
    boolean loadingState = false;
    boolean singleButtonMode = false;
    ScanEngine scanEngine = null;

    /**
     * Receives scanCallback and the one-package scan list in bindScanEngine before binding.
     */
    private ScannerServiceConnection engineConnection = new ScannerServiceConnection(
            this);

    private ScanResultCallback scanCallback = new SuRequestCallback(this);

    /**
     * For example, with countdownSeconds 15, "15" is formatted into str_app_seconds_remain and
     * that text into eng_engine_app_duration, then appended to originalButtonText. A null
     * originalButtonText becomes the text "null".
     */
    final String buildButtonLabel() {
        return new StringBuilder(String.valueOf(originalButtonText))
                .append(getString(
                        R.string.eng_engine_app_duration,
                        String.format(
                                getString(R.string.str_app_seconds_remain),
                                String.valueOf(countdownSeconds)))).toString();
    }

    // UI steps: 200-202 layout changes, 203 update check result,
    // 204 start the scan engine, 205 scan result, 206 show the decision
    final void updateState(int msgType, int resultCode) {

        // Only these two views are looked up on first use here; buttonsView and progressView must
        // already have been set by onCreate.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.text);
        }
        if (loadingIcon == null) {
            loadingIcon = (ImageView) findViewById(R.id.loading_image);
        }
        switch (msgType) {
        case 200:
            buttonsView.setVisibility(View.VISIBLE);
            break;
        case 201:
            buttonsView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            break;
        case 202:
            progressView.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.loading));
            statusText.setText(R.string.check_version_update);
            buttonsView.setVisibility(View.GONE);
            loadingState = true;
            break;
        case 203: {
            switch (resultCode) {
            case 0: {

                // The policy's remindText replaces the intent's text even when it is null, in
                // which case setupButtons falls back to the generated message.
                SuPolicy policy = RootUtils.resolvePolicy(this,
                        RootUtils.getUidPackageNames(this, callerUid));
                int policycode = policy.allow;
                remindText = policy.remindText;
                // Codes 0 to 3 pass straight through with messageHandler deactivated. Codes -1000
                // and 4 store decision 4 through saveDecision and show code 4. Any other code
                // leaves the progress view showing.
                switch (policycode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    messageHandler.active = false;
                    updateState(206,
                            policycode);
                    break;
                case -1000:
                case 4:
                    saveDecision(4);
                    updateState(206,
                            4);

                    break;
                }
                break;
            }
            // These update-check results show code 4 without consulting the policy; other result
            // codes change nothing.
            case 1:
            case 2:
            case 5:
                updateState(206,
                        4);
                break;
            }
            break;
        }
        case 205: {
            switch (resultCode) {
            // Result 1 is also what step 204 sends when binding fails. It removes the pkgs row
            // matching this package's md5-encoded name, first-signature md5 and version, then
            // shows code 4.
            case 1: {

                String packageName = RootUtils.getUidPackageName(this,
                        callerUid);
                String version = RootUtils.getVersionCode(this, packageName);
                String signature = null;
                Signature[] cert = RootUtils.getPackageSignatures(this,
                        packageName);
                if (cert != null) {
                    signature = RootUtils.getSignatureMd5(cert[0]);

                    getContentResolver().delete(
                            PkgsContract.pkgsUri,
                            "package=? and signature=? and version=? ",
                            new String[] { RootUtils.md5Encoded(packageName.getBytes()),
                                    signature, version });
                }

                updateState(206,
                        4);
                break;
            }
            // Unlike step 203, codes 1000 to 1002 are accepted here and reach setupButtons
            // unchanged.
            case 0:
                int policycode = RootUtils.resolvePolicy(this,
                        RootUtils.getUidPackageNames(this, callerUid)).allow;
                switch (policycode) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 1000:
                case 1001:
                case 1002:
                    messageHandler.active = false;
                    updateState(206,
                            policycode);
                    break;
                case -1000:
                case 4:
                    updateState(206,
                            4);
                    break;
                }
                break;
            }
            // unregister the engine connection
            try {
                // serviceBound is cleared first so onDestroy will not unbind again. The exception
                // is swallowed because this step is also reached from 204 when nothing was bound.
                serviceBound = false;
                unbindService(engineConnection);
            } catch (Exception exception) {
            }
            scanEngine = null;

            engineConnection.setCallback(null, null);
            break;
        }
        case 206: {
            // Ends the loading state and rebuilds the buttons and message for the final code.
            loadingState = false;

            progressView.setVisibility(View.GONE);
            buttonsView.setVisibility(View.VISIBLE);
            setupButtons(resultCode);
            break;
        }
        case 204:
            // If there is no package name or version, or binding fails, it jumps directly to step
            // 205 with result 1.
            if (!bindScanEngine()) {
                messageHandler.active = false;
                updateState(205, 1);
            }
            break;
        }
    }

    /**
     * Replies to the socket, optionally stores the choice and closes the dialog. fromUser is true
     * for clicks and keys and marks stored rows with creator 2; automatic answers leave creator
     * unset.
     */
    final void finishWithResult(boolean allow, boolean remember,
            boolean fromUser) {
        this.responded = true;
        String request;

        if (allow) {
            request = "ALLOW";
        } else {
            request = "DENY";
        }

        // The stored apps row is keyed by caller uid and desired uid, which is how
        // SuRequestReceiver finds it for later requests. The allow flag is stored as 1 or 0 and
        // the time as milliseconds in a string.
        if (remember) {
            ContentValues values = new ContentValues();
            values.put("uid", callerUid);
            values.put("package",
                    RootUtils.getUidPackageNames(this, callerUid));
            values.put("name",
                    RootUtils.getUidAppLabels(this, callerUid, false));
            values.put("des_uid", desiredUid);
            values.put("des_cmd", desiredCmd);
            values.put("allow", allow ? 1 : 0);
            values.put("bak_date", String.valueOf(System.currentTimeMillis()));
            if (fromUser) {
                values.put("creator",
                        2);
            }
            getContentResolver().insert(AppsContract.appsUri, values);
        }

        // Keeps the checkbox state so the next dialog starts with the same choice; the value is
        // left unchanged when the checkbox is null.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (rememberCheckBox != null) {
            prefsEditor.putBoolean("last_remember_value",
                    rememberCheckBox.isChecked());
        }
        prefsEditor.commit();

        try {
            // With no socket nothing is sent. On a write error the socket is closed, and the
            // requester receives no reply.
            if (this.socket != null) {

                OutputStream out = this.socket.getOutputStream();
                out.write(request.getBytes("UTF-8"));
                out.flush();
                out.close();
                this.socket.close();
            }
        } catch (IOException ex) {
            try {
                this.socket.close();
            } catch (IOException e) {
            }
        }
        finish();

    }
    /**
     * Always starts from the default id layout: the first pair shows allow/deny and the alternate
     * pair is hidden with its listeners removed. That way repeated calls from step 206 do not
     * depend on earlier swaps. The countdown text goes on primaryButton, which is the allow button
     * unless swapButtons moves it to deny.
     */
    private void setupButtons(int allowType) {

        this.primaryButtonId = R.id.btnOK1;
        this.secondaryButtonId = R.id.btnCancel2;
        this.altPrimaryButtonId = R.id.btnOK2;
        this.altSecondaryButtonId = R.id.btnCancel1;

        this.firstButton = (Button) findViewById(this.primaryButtonId);
        this.secondButton = (Button) findViewById(this.secondaryButtonId);
        this.firstButton.setVisibility(View.VISIBLE);
        this.secondButton.setVisibility(View.VISIBLE);
        firstButton.setText(getString(R.string.eng_engine_allow));
        secondButton.setText(getString(R.string.eng_engine_deny));
        Button backup1 = (Button) findViewById(this.altPrimaryButtonId);
        Button backup2 = (Button) findViewById(this.altSecondaryButtonId);
        backup1.setVisibility(View.GONE);
        backup2.setVisibility(View.GONE);
        backup1.setOnClickListener(null);
        backup2.setOnClickListener(null);
        this.primaryButton = this.firstButton;
        this.updateState(200, -1);
        int messageId=R.string.su_request_generic;
        String fontColor = "red";
        boolean enableDialog = false;
        switch (allowType) {
        // When PermissionsProvider.enabled is set, it denies and remembers at once. In either case
        // it shows the buttons, swaps them and uses the no-rule message.
        case -1000: {
            if (PermissionsProvider.enabled) {
                finishWithResult(false, true, false);
            }
            this.updateState(201, -1);
            swapButtons();

            fontColor = "red";
            messageId=R.string.su_request_no_rule;
            break;
        }
        // Codes 0 and 1 answer immediately with remember set: 0 allows, 1 denies.
        case 0: {
            allowMode = true;
            finishWithResult(true, true, false);
            messageId=R.string.su_request_rule_decided;
            fontColor = "green";
            break;
        }
        case 1: {
            swapButtons();
            finishWithResult(false, true, false);
            messageId=R.string.su_request_rule_decided;
            break;
        }
        // Code 2 does not answer, but marks allowMode and shows the label in green with the
        // allow-rule text.
        case 2: {
            allowMode=true;
            fontColor="green";
            messageId=R.string.su_request_rule_allow;
            break;
        }
        // Codes 3, 4, 1001 and 1002 swap, so the countdown sits on the deny button.
        case 3:{
            swapButtons();
            break;
        }
        case 4:{
            messageId=R.string.su_request_unchecked;
            swapButtons();
            break;
        }
        // Code 1000 shows only a close button, handled by RequestClickListener, and hides the
        // remember checkbox.
        case 1000: {
            enableDialog = true;
            messageId=R.string.su_request_malware;
            break;
        }
        case 1001: {
            swapButtons();
            messageId=R.string.su_request_untrusted;
            break;
        }
        case 1002: {
            swapButtons();
            break;
        }
        default: {
            messageId=R.string.su_request_rule_decided;
            break;
        }
        }

        if (this.allowMode) {
            SyncState.setAllow(0);
        } else {
            SyncState.setAllow(1);
        }
        // The app label is wrapped in a font tag of fontColor and inserted into the chosen string.
        // For example, code 2 puts a green label into su_request_rule_allow.
        if (this.remindText ==null) {
            String appName = String.format(
                    "<font color=\"%1$s\">%2$s</font>", fontColor,
                    RootUtils.getUidAppLabels(this, callerUid,
                            false));
            String msg = String.format(getString(messageId), appName);

            this.setMessageText(Html.fromHtml(msg));

        } else {
            if (this.remindText.contains("%1$s")) {
                this.setMessageText(Html.fromHtml(String.format(
                        this.remindText, RootUtils.getUidAppLabels(
                                this, callerUid,
                                false))));
            } else {
                this.setMessageText(Html.fromHtml(this.remindText));
            }
        }

        // Restores the last remember choice, false when none is stored.
        rememberCheckBox.setChecked(prefs.getBoolean("last_remember_value",
                false));
        // Only in this branch does onClick receive clicks; the primary button's plain text is
        // saved before the countdown suffix is added.
        if (!enableDialog) {

            firstButton.setOnClickListener(this);
            secondButton.setOnClickListener(this);
            this.originalButtonText = (String) this.primaryButton.getText();
            this.primaryButton.setText(this.buildButtonLabel());
        } else {
            rememberCheckBox.setVisibility(View.GONE);
            this.secondButton.setVisibility(View.GONE);
            this.firstButton.setVisibility(View.VISIBLE);
            this.firstButton.setText(R.string.button_title_close);
            singleButtonMode = true;
            this.firstButton
                    .setOnClickListener(new RequestClickListener(this));

        }

        // Only code -1000 with auto_diagnosis (default true) starts the update check. It shows the
        // progress view, posts a message to messageHandler 15000 ms later, and passes
        // messageHandler.enable() to the checker.
        if (-1000 == allowType) {
            if (prefs.getBoolean("auto_diagnosis", true)) {

                final Message msg = messageHandler.obtainMessage();
                msg.what = 4;
                msg.obj = 1;
                msg.arg1 = 102;
                updateState(202, -1);
                messageHandler.sendMessageDelayed(msg, 15000);
                UpdateChecker checker = UpdateChecker.getInstance();
                checker.checkUpdate(this, this.messageHandler.enable(), false);
            }
        }
    }

    /**
     * Copies the asset uninstallpkg.jar into the files directory, replacing any old copy. It then
     * feeds a su shell commands to remount /system writable and run RemovePackage for the caller's
     * package through app_process. Success means the package's version code can no longer be found
     * afterwards; any exception returns false after closing the streams.
     */
    final boolean uninstallWithSu() {
        boolean success = false;
        String packageName = RootUtils.getUidPackageNames(this, callerUid);
        if (packageName != null) {
            InputStream inputstream = null;
            FileOutputStream fos = null;
            BufferedWriter stdin = null;
            String jarPath;
            try {
                File cacheDir = getFilesDir();
                jarPath = cacheDir.getAbsolutePath() + "/uninstallpkg.jar";
                File jar = new File(jarPath);
                if (jar.exists())
                    jar.delete();
                AssetManager am = getAssets();
                jar = new File(jarPath);
                inputstream = am.open("uninstallpkg.jar");
                fos = new FileOutputStream(jar);
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8192-byte chunks until read returns -1 at the end of the asset.
                while ((count = inputstream.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                inputstream.close();
                fos.close();

                Process process = Runtime.getRuntime().exec("su");
                stdin = new BufferedWriter(new OutputStreamWriter(
                        process.getOutputStream(), "UTF-8"), 512);
                String device = RootUtils.getMountDevice("system");
                // The order matters: the library path and the writable /system mount are set up
                // before app_process runs, and CLASSPATH points it at the copied jar.
                stdin.write("export LD_LIBRARY_PATH="
                        + System.getenv("LD_LIBRARY_PATH") + "\n");
                stdin.write("mount -o remount,rw " + device + " /system \n");
                stdin.write("export CLASSPATH=" + jarPath + "\n");
                stdin.write("app_process /system/bin/ "
                        + "com.qihoo360.remove.RemovePackage " + packageName
                        + " false" + '\n');
                stdin.write("exit" + '\n');
                stdin.flush();
                // Blocks until the shell ends after the "exit" line.
                process.waitFor();
                stdin.close();

            } catch (Exception ex) {
                try {
                    stdin.close();
                } catch (Exception e) {
                }
                try {
                    inputstream.close();
                } catch (Exception e) {
                }
                try {
                    fos.close();
                } catch (Exception e) {
                }
                return success;
            }

            String existedVersion = RootUtils.getVersionCode(this,
                    packageName);
            // A null version code means the package is gone.
            if (existedVersion == null)
                success = true;
        }
        return success;
    }

    /**
     * Hides the current pair and drops its listeners, exchanges both id pairs, and shows the other
     * pair with allow/deny text. It makes secondButton (deny) the primaryButton that gets the
     * countdown. onClick still compares against primaryButtonId, which is now the allow id of the
     * new pair.
     */
    private void swapButtons() {

        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        firstButton.setOnClickListener(null);
        secondButton.setOnClickListener(null);
        int temp = primaryButtonId;
        primaryButtonId = altPrimaryButtonId;
        altPrimaryButtonId = temp;
        temp = secondaryButtonId;
        secondaryButtonId = altSecondaryButtonId;
        altSecondaryButtonId = temp;
        firstButton = (Button) findViewById(primaryButtonId);
        secondButton = (Button) findViewById(secondaryButtonId);
        firstButton.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.VISIBLE);
        primaryButton = secondButton;
        firstButton.setText(getString(R.string.eng_engine_allow));
        secondButton.setText(getString(R.string.eng_engine_deny));
    }
    /**
     * Upserts a pkgs row keyed by md5-encoded package name, first-signature md5 and version, with
     * the given allow code, the time in milliseconds and status 0. Nothing is written when no
     * signatures are returned.
     */
    final void saveDecision(int allow) {

        String packageName = RootUtils.getUidPackageName(this, callerUid);
        String version = RootUtils.getVersionCode(this, packageName);

        String signature = null;
        Signature[] cert = RootUtils.getPackageSignatures(this, packageName);
        if (cert != null) {
            signature = RootUtils.getSignatureMd5(cert[0]);

            Cursor cursor = getContentResolver()
                    .query(PkgsContract.pkgsUri,
                            null,
                            "package=? and signature=? and version=? ",
                            new String[] { RootUtils.md5Encoded(packageName.getBytes()),
                                    signature, version }, null);

            // An id of -1 means no matching row, so a new row is inserted instead of updated.
            long id = -1;
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            if (cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put("package", RootUtils.md5Encoded(packageName.getBytes()));
            values.put("version", version);
            values.put("allow", allow);

            values.put("signature", signature);

            values.put("date", System.currentTimeMillis());

            values.put("status", 0);

            if (id < 0) {
                getContentResolver().insert(PkgsContract.pkgsUri, values);

            } else {
                getContentResolver().update(PkgsContract.pkgsUri, values,
                        "_id=" + id, null);

            }
        }
    }

    /**
     * Builds a one-entry scan list from the package name, its numeric version code and the hex md5
     * of the first signature. It then binds to a service in another package by explicit component.
     * It returns false when the name or version is empty or binding fails; when already bound it
     * returns true without binding again.
     */
    private boolean bindScanEngine() {

        boolean ret = true;
        String packageName = RootUtils.getUidPackageName(this, callerUid);
        String version = RootUtils.getVersionCode(this, packageName);
        ArrayList<PackageScanInfo> applist = new ArrayList<PackageScanInfo>();
        if (!(RootUtils.isEmpty(packageName))
                && !(RootUtils.isEmpty(version))) {
            PackageScanInfo info = new PackageScanInfo(packageName,
                    Integer.parseInt(version));
            Signature[] cert = RootUtils.getPackageSignatures(this,packageName);
            if (cert != null && cert.length > 0) {
                info.description = RootUtils.md5Hex(cert[0].toByteArray());
            }
            applist.add(info);
        }
        // applist is never null here; it is empty only when the package lookup failed.
        if (applist == null || applist.size() == 0) {
            ret = false;
        } else {
            engineConnection.setCallback(scanCallback, applist);
            Intent serviceIntent = new Intent();
            serviceIntent
                    .setComponent(new ComponentName("com.qihoo360.mobilesafe",
                            "com.qihoo360.mobilesafe.scanner.service.EngineService"));
            try {
                if (!serviceBound) {
                    serviceBound = true;
                    ret = bindService(serviceIntent, engineConnection,
                            Context.BIND_AUTO_CREATE);

                }
            } catch (Exception e) {
                ret = false;
            }

        }

        return ret;
    }

    /**
     * Any clicked view other than primaryButtonId counts as deny; the remember choice comes from
     * the checkbox.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == primaryButtonId) {
            finishWithResult(true, rememberCheckBox.isChecked(), true);
        } else {
            finishWithResult(false, rememberCheckBox.isChecked(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when there is no calling package (plain startActivity, as from
        // SuRequestReceiver) or the caller is this app itself; otherwise it finishes at once.
        if (getCallingPackage() == null
                || getPackageName().equals(getCallingPackage())) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            Intent intent = getIntent();
            callerUid = intent.getIntExtra("caller_uid", 0);
            desiredUid = intent.getIntExtra("desired_uid", 0);
            desiredCmd = intent.getStringExtra("desired_cmd");

            String socketName = intent.getStringExtra("socket");
            try {
                this.socket = new LocalSocket();
                this.socket
                        .connect(new LocalSocketAddress(socketName,
                                LocalSocketAddress.Namespace.ABSTRACT));
            } catch (Exception e) {
                // A socket connection failure calls finish(), but setup below still runs.
                finish();
            }

            setTitle(getString(R.string.caller_want_root));
            appNameText = (TextView) findViewById(R.id.group_left_text);
            appIcon = (ImageView) findViewById(R.id.mark);
            warningText = (TextView) findViewById(R.id.app_remind);

            appNameText.setText(RootUtils.getUidAppLabels(this, callerUid,
                    false));
            Drawable uidIcon = RootUtils.getUidIcon(this, callerUid);
            if (uidIcon == null) {
                uidIcon = getResources().getDrawable(R.drawable.app_default);
            }
            appIcon.setImageDrawable(uidIcon);
            String warningAll = getString(R.string.engine_app_risk_remind);
            String warningRed = getString(R.string.engine_app_risk_information);
            String warningBlack = "";
            warningText.setText(RootUtils.colorHtml("#ff6000", warningAll,
                    warningRed, warningBlack));
            findViewById(R.id.title);
            progressView = findViewById(R.id.progressinfo);
            buttonsView = findViewById(R.id.buttons);

            // A missing pkg_allow_type extra is treated as code 3.
            int allowType = intent.getIntExtra("pkg_allow_type",
                    3);
            remindText = intent.getStringExtra("remind_text");

            rememberCheckBox = (CheckBox) findViewById(R.id.checkRemember);
            setupButtons(allowType);

            // Sends message 101 to a CountdownHandler right away.
            handler = new CountdownHandler(this);
            handler.sendEmptyMessage(101);
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Leaving without an answer sends DENY, without storing it.
        if (!this.responded) {
            finishWithResult(false, false, true);
        }
        if (serviceBound) {
            serviceBound = false;
            unbindService(engineConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home denies without storing, then falls through to default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finishWithResult(false, false, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
