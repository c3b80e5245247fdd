/*
 * Shows one server entry in an alert whose layout, buttons and info rows depend on mode, then acts
 * on the button pressed. Connect stores any typed password and registers the entry through the
 * ServerLayer. Forget removes the entry from the session registry and the stored server list.
 * Failures are reported with ErrorDialog. Button ids are assigned in onCreate and compared in
 * onClick, so server and mode must be set before the dialog is shown.
 */
package app.serversetup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.ServerCheckException;
import scan.ConnectionListener;
import util.SecurityUtil;

import java.util.Iterator;

import org.welrivel.sport.scoring.referee.R;

import referee.server.ServerAuthException;
import referee.server.ServerConfiguration;
import referee.server.ServerEntry;
import referee.server.ServerIOException;
import referee.server.ServerLayer;
import referee.server.ServerRejectedException;
import referee.server.ServerStatusException;
import referee.server.SessionRegistry;

public class ServerConnectionDialog extends AlertDialog implements DialogInterface.OnClickListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    public static final int NO_BUTTON = 0;
    public CharSequence customTitle;
    public TextView passwordText;
    public EditText passwordEdit;
    public ServerLayer serverStore;
    public ServerEntry server;
    public View contentView;
    public ViewGroup infoTable;
    /**
     * Read by onCreate. 0 gives the info table with connect and forget, 2 gives the password-retry
     * layout with connect, and any other value gives only cancel.
     */
    public int mode;

    /**
     * These start at Integer.MAX_VALUE, which no dialog button id takes, so onClick matches
     * nothing for a role that onCreate did not assign.
     */
    public int connectButtonId = Integer.MAX_VALUE;
    public int forgetButtonId = Integer.MAX_VALUE;
    public int retryButtonId = Integer.MAX_VALUE;
    public boolean autoSecurityAllowed;
    public CheckBox showPasswordCheckBox;

    public ServerConnectionDialog(Activity activity, ServerLayer serverStore) {
        super(activity);
        mode = 0;
        autoSecurityAllowed = true;
        setOwnerActivity(activity);
        this.serverStore = serverStore;
    }

    /**
     * Passing false for attachToRoot lets the row take infoTable's layout params before addView
     * adds it. infoTable is set only by setContentLayout in mode 0.
     */
    public final void addInfoRow(int textId, String valueText) {
        View view = getLayoutInflater().inflate(R.layout.server_info_row, infoTable, false);
        ((TextView) view.findViewById(R.id.name)).setText(textId);
        ((TextView) view.findViewById(R.id.value)).setText(valueText);
        infoTable.addView(view);
    }

    /**
     * If the held entry is no longer in the store's session registry, this looks up a matching
     * session by the configuration's serverId, ssid, security, bssid and address. The contains
     * check and the lookup share the store lock, so the registry cannot change between them. When
     * nothing is found it returns false and server keeps the old entry.
     */
    public final boolean refreshServer() {
        ServerLayer store = serverStore;
        ServerEntry info = server;
        synchronized (store) {
            if (!store.serverSessions.contains(info)) {
                SessionRegistry entryStore = store.serverSessions;
                ServerConfiguration configuration = info.configuration;
                info = entryStore.findSession(configuration.serverId, configuration.ssid, configuration.security,
                        configuration.bssid, configuration.address);
            }
        }
        if (info == null) {
            return false;
        }
        server = info;
        return true;
    }

    /**
     * GONE rather than INVISIBLE, so hidden password views take no space. All three views must
     * exist in the current content layout.
     */
    public final void setPasswordVisible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        passwordText.setVisibility(visibility);
        passwordEdit.setVisibility(visibility);
        showPasswordCheckBox.setVisibility(visibility);
    }

    /**
     * The checkbox is absent from some layouts, so its listener is attached only when it is found.
     * In mode 0 this also finds the table that addInfoRow fills.
     */
    public final void setContentLayout(int layoutId) {
        contentView = getLayoutInflater().inflate(layoutId, null);
        setView(contentView);

        passwordText = contentView.findViewById(R.id.password_text);
        passwordEdit = contentView.findViewById(R.id.password_edit);
        showPasswordCheckBox = contentView.findViewById(R.id.show_password_checkbox);
        if (showPasswordCheckBox != null) {
            showPasswordCheckBox.setOnClickListener(this);
        }

        if (mode == 1) {
            throw null;
        }
        if (mode == 0) {
            infoTable = contentView.findViewById(R.id.table);
        }
    }

    public final void showPasswordHint() {
        if (passwordText != null) {
            passwordText.setText(R.string.please_type_passphrase);
        }
    }

    /**
     * Dispatches on the ids onCreate assigned. The cancel button matches none of them, so it only
     * closes the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == forgetButtonId) {
            if (refreshServer()) {
                ServerLayer store = serverStore;
                ServerEntry entry = server;
                ServerConfiguration configuration = entry.configuration;
                // ssid and serverId are read before the entry is reset. serverId becomes -1
                // below, and the log needs the old value.
                String ssid = configuration.ssid;
                int networkId = configuration.serverId;
                store.client.onServerChanged(ServerConfiguration.EMPTY);

                // batch the entry updates, listeners are notified once at the end
                entry.updateCount++;
                entry.configuration.configured = false;
                entry.setActive(false);
                entry.configuration.serverId = -1;
                entry.setState(0);
                entry.setConnected(false);
                // notifyChanged runs only when this is the outermost batch (the count is back to
                // 0) and the entry's changed flag is set.
                if (--entry.updateCount == 0 && entry.changed) {
                    entry.notifyChanged();
                }

                // Under the store lock, the registry callback hears about the session change
                // before the entry is removed from the registry.
                synchronized (store) {
                    SessionRegistry entryStore = store.serverSessions;
                    ConnectionListener connectionListener = entryStore.callback;
                    if (connectionListener != null) {
                        connectionListener.onSessionChanged(entry, false);
                    }
                    entry.setActive(false);
                    entryStore.remove(entry);
                }

                boolean removed = false;
                // Only the first stored configuration whose ssid matches is removed, and the list
                // is saved only after a removal.
                Iterator<ServerConfiguration> iterator = store.repository.servers.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().ssid.equals(ssid)) {
                        iterator.remove();
                        removed = true;
                        break;
                    }
                }
                if (!removed) {
                    Log.e("ServerLayer", "Removing network " + entry.configuration.ssid + " (network ID "
                            + networkId + ") failed.");
                    return;
                }
                if (!store.persistServers()) {
                    store.showError(R.string.error_saving);
                }
                return;
            }
        } else if (which == connectButtonId) {
            // A failed refresh is only logged, and connect goes on with the entry the dialog
            // already holds.
            if (!refreshServer()) {
                Log.w("ServerDialog", "Assuming connecting to a new network.");
            }

            String password = null;
            if (passwordEdit != null) {
                password = passwordEdit.getText().toString();
            }
            // The error shows when no password was typed, the entry has no stored password or mode
            // is 2, the security value is nonzero, and SecurityUtil.isSupported(2, security) is
            // false. Otherwise a typed password replaces the stored one, and an empty field keeps
            // it. Registration below runs in either case.
            boolean noPassword = TextUtils.isEmpty(password);
            int security;
            if (noPassword && (TextUtils.isEmpty(server.configuration.password) || mode == 2)
                    && (security = server.configuration.security) != 0 && !SecurityUtil.isSupported(2, security)) {
                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setTitle(R.string.error_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.wifi_password_incorrect_error)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (!noPassword) {
                server.configuration.password = password;
            }

            // true finishes the owner activity. false and each exception type map to a title and
            // message pair. The server-check case puts the server's host address into its message.
            try {
                boolean done = serverStore.registerServer(server);
                if (done) {
                    getOwnerActivity().finish();
                } else {
                    ErrorDialog.showError(
                            getContext(),
                            R.string.server_referee_registration_error,
                            R.string.server_registration_fails
                    );
                }
            } catch (ServerCheckException e) {
                ErrorDialog error = new ErrorDialog(
                        getContext(),
                        R.string.server_error_title,
                        R.string.status_server_down_error_message,
                        server.configuration.getAddress().getHostAddress()
                );
                error.show();

            } catch (ServerAuthException e) {
                ErrorDialog.showError(
                        getContext(),
                        R.string.server_referee_registration_error,
                        R.string.user_account_disabled
                );
            } catch (ServerStatusException e) {
                ErrorDialog.showError(
                        getContext(),
                        R.string.server_referee_registration_error,
                        R.string.server_not_in_reg_mode
                );
            } catch (ServerRejectedException e) {
                ErrorDialog.showError(
                        getContext(),
                        R.string.server_referee_registration_error,
                        R.string.server_registration_fails
                );
            } catch (ServerIOException e) {
                ErrorDialog.showError(
                        getContext(),
                        R.string.server_referee_registration_error,
                        R.string.server_registration_fails_unexpected_error
                );
            } catch (Exception e) {
                ErrorDialog.showError(
                        getContext(),
                        R.string.mobile_client_license_already_in_use_title,
                        R.string.mobile_client_license_already_in_use
                );
            }

        } else if (which == retryButtonId) {
            refreshServer();
            throw null;
        }
    }

    public void onItemSelected(AdapterView adapterview, View view, int j, long l) {
        adapterview.getClass();
    }

    public void onNothingSelected(AdapterView adapterview) {
    }

    /**
     * Builds the dialog from mode and the entry's state, so server must be set first.
     * super.setTitle runs here only while customTitle is null, so a title set earlier through
     * setTitle is kept.
     */
    @Override
    @SuppressLint("WrongCall")
    public void onCreate(Bundle bundle) {
        boolean requiresPassword;
        Context context = getContext();
        String serverName = server.getName();
        if (customTitle == null) {
            super.setTitle(serverName);
        }
        setInverseBackgroundForced(true);
        int positiveTextId = R.string.connect;
        int neutralTextId;

        if (mode == 0) {

            this.setContentLayout(R.layout.wifi_ap_info);
            if (server.available) {
                if (customTitle == null) {
                    super.setTitle(context.getString(R.string.connect_to_blank, serverName));
                }
                // BUTTON1 is the positive button. Storing it in connectButtonId is how onClick
                // recognizes a connect press.
                connectButtonId = AlertDialog.BUTTON1;
            } else {
                positiveTextId = 0;
            }
            neutralTextId = R.string.forget_server;
            // without a connect button, forget takes the positive button
            if (positiveTextId == 0) {
                forgetButtonId = AlertDialog.BUTTON1;
                neutralTextId = 0;
                positiveTextId = R.string.forget_server;
            } else {
                // Example: an available server gets connect as positive and forget as neutral, and
                // an unavailable one gets forget as positive and no neutral button.
                forgetButtonId = AlertDialog.BUTTON3;
            }
            requiresPassword = true;
        } else if (mode == 2) {
            setContentLayout(R.layout.wifi_ap_retry_password);
            connectButtonId = AlertDialog.BUTTON1;
            setPasswordVisible(true);
            neutralTextId = 0;
            requiresPassword = false;
        } else {
            // no content layout, so no password views to show or hide
            neutralTextId = 0;
            requiresPassword = false;
            positiveTextId = 0;
        }
        if (requiresPassword) {
            // In mode 0 the password views show only for an entry that is not configured, is
            // available and reports isStrong.
            if (!server.configuration.configured && server.available && server.isStrong()) {
                setPasswordVisible(true);
            } else {
                setPasswordVisible(false);
            }
        }
        // setButton, setButton2 and setButton3 fill the positive, negative and neutral buttons. A
        // zero text id leaves that button out, and cancel is always added.
        if (positiveTextId > 0) {
            setButton(context.getString(positiveTextId), this);
        }
        setButton2(context.getString(R.string.cancel), this);
        if (neutralTextId > 0) {
            setButton3(context.getString(neutralTextId), this);
        }
        if (mode == 0) {
            // Rows are added only in mode 0, where infoTable exists: a status row when status is
            // 2, an availability row, a security row for a nonzero security value, and an IP row
            // for a nonzero address.
            if (server.configuration.status == 2) {
                addInfoRow(R.string.wifi_status, server.getStatusText());
            }
            if (server.available) {
                String signalLevel = getContext().getString(R.string.server_available);
                addInfoRow(R.string.serverSignal, signalLevel);
            }
            if (server.configuration.security != 0) {
                String securityText = server.context.getString(R.string.server_security_token);
                addInfoRow(R.string.security, securityText);
            }
            int serverIP = server.configuration.address;
            if (serverIP != 0) {
                // formatIpAddress reads the int low byte first, so 0x0100A8C0 prints as
                // 192.168.0.1.
                String ipAddress = Formatter.formatIpAddress(serverIP);
                addInfoRow(R.string.ip_address, ipAddress);
            }
        } else if (mode == 1) {
            if (!TextUtils.isEmpty(server.getName())) {
                throw null;
            }
            if (server.configuration.configured) {
                passwordEdit.setHint(R.string.wifi_password_unchanged);
            }
        }
        showPasswordHint();
        super.onCreate(bundle);
    }

    /**
     * The class loader is set first so getParcelable can rebuild the ServerEntry. The entry gets
     * this dialog's context again. mode and autoSecurityAllowed fall back to their current values,
     * while customTitle becomes null when the bundle has none.
     */
    public void onRestoreInstanceState(Bundle bundle) {
        bundle.setClassLoader(ServerConnectionDialog.class.getClassLoader());
        ServerEntry restored = (ServerEntry) bundle.getParcelable("org.welrivel.org.dsc.sport.scoring.org.dsc.sport.scoring.referee.ServerDialog:serverState");
        // Nothing saves the entry, so without one in the bundle the dialog keeps its own.
        if (restored != null) {
            server = restored;
        }
        server.context = getContext();
        mode = bundle.getInt("org.welrivel.org.dsc.sport.scoring.org.dsc.sport.scoring.referee.ServerDialog:mode", mode);

        autoSecurityAllowed = bundle.getBoolean("org.welrivel.org.dsc.sport.scoring.org.dsc.sport.scoring.referee.ServerDialog:autoSecurityAllowed", autoSecurityAllowed);
        customTitle = bundle.getCharSequence("org.welrivel.org.dsc.sport.scoring.org.dsc.sport.scoring.referee.ServerDialog:customTitle");
        if (customTitle != null) {
            super.setTitle(customTitle);
        }
        super.onRestoreInstanceState(bundle);
        // super restores the checkbox's checked state, so the password input type is reapplied
        // from it afterwards.
        if (showPasswordCheckBox != null) {
            boolean showPassword = showPasswordCheckBox.isChecked();
            if (passwordEdit != null) {
                passwordEdit.setInputType((showPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    /**
     * Each title change is recorded in customTitle, which onCreate and state restore consult.
     */
    public void setTitle(CharSequence charsequence) {
        super.setTitle(charsequence);
        customTitle = charsequence;
    }

    /**
     * The resource is resolved here, so customTitle holds the text and not the id.
     */
    public void setTitle(int i) {
        String s = getContext().getString(i);
        super.setTitle(s);
        customTitle = s;
    }

    /**
     * The checkbox switches the password field between visible and masked text. TYPE_CLASS_TEXT is
     * combined because a variation alone carries no input class.
     */
    public void onClick(View view) {
        if (view == showPasswordCheckBox) {
            boolean showPassword = showPasswordCheckBox.isChecked();
            if (passwordEdit != null) {
                passwordEdit.setInputType((showPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
            }
        }
    }
}
