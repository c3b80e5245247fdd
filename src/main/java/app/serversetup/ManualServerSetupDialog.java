/*
 * Collects a server name, address, TCP port and code, and the pair button starts a
 * ServerRegistrationTask with those values. Input filters drop any keystroke that would make the
 * address or port text fail its pattern, so the click handler can parse the values directly. A
 * text watcher appends dots to the address as octets fill up. Cancel, back and outside taps only
 * close the dialog.
 */
package app.serversetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;

public class ManualServerSetupDialog extends AlertDialog {

    public ManualServerSetupDialog(final ServerPreferenceActivity activity) {
        super(activity);
        setIcon(android.R.drawable.ic_dialog_info);

        LayoutInflater inflater = getLayoutInflater();
        final View serverManualSetup = inflater.inflate(R.layout.server_manualy_setup, null);
        setView(serverManualSetup);

        final EditText nameEdit = serverManualSetup.findViewById(R.id.serverNameEditText);
        final EditText ipAddressEdit = serverManualSetup.findViewById(R.id.serverAddressEditText);
        final EditText portEdit = serverManualSetup.findViewById(R.id.serverTCPPortEditText);
        final EditText serverCodeEdit = serverManualSetup.findViewById(R.id.serverCodeEditText);
        nameEdit.setText(null);
        serverCodeEdit.setText(null);
        // The port field starts at 12357, the same value the pair button uses when the field is
        // left empty.
        portEdit.setText("12357");
        setCancelable(true);

        // Hard filter Server address, up to 4 octets of 0 -> 255
        ipAddressEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Builds the text the edit would produce by splicing source[start..end) into dest at
        // dstart..dend. It returns "" to drop the edit or null to keep it. The pattern admits up
        // to four dot-separated groups of one to three digits and allows a trailing dot, so
        // partial input such as "10." or "192.16" passes while typing. Deletions (end == start)
        // skip the check.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // we are in add or update of a char.
                if (end > start) {
                    StringBuilder sb = new StringBuilder(dest.toString());
                    sb.replace(dstart, dend, source.subSequence(start, end).toString());
                    String proposedVal = sb.toString();
                    String regex = "^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?";
                    boolean match = proposedVal.matches(regex);
                    if (!match) {
                        return "";
                    } else {
                        // The pattern cannot bound an octet's value, so each one is range-checked:
                        // "10.256" matches but is dropped here. split discards the empty string
                        // after a trailing dot, so "10." yields only "10".
                        String[] ipOctets = proposedVal.split("\\.");
                        for (int i = 0; i < ipOctets.length; i++) {
                            Integer value = Integer.valueOf(ipOctets[i]);
                            if (value > 255) {
                                return "";
                            }

                        }
                    }
                }
                return null;
            }
        };
        ipAddressEdit.setFilters(new InputFilter[]{filter});

        // Enter a dot automatically when an octet is complete
        ipAddressEdit.addTextChangedListener(new TextWatcher() {

            // Set from each change's inserted count, so afterTextChanged adds a dot only after
            // typing. Without it, backspacing over a dot would put the dot straight back.
            private boolean deleting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    deleting = false;
                } else {
                    deleting = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!deleting) {
                    String text = s.toString();
                    // after the dot, its new Octet
                    String[] split = text.split("\\.");
                    // Example: "192.16" ends in "16", which could still grow to 160, so no dot is
                    // added. "192.26" gets a dot because any third digit would pass 255.
                    String octet = split[split.length - 1];
                    // 3 digits filled up or octet is 0
                    if (octet.length() == 3 || octet.equalsIgnoreCase("0")
                            // or a 2 digit octet greater than 25 can't take a third digit
                            || octet.length() == 2 && Integer.parseInt(octet) > 25
                            ) {
                        // add dot
                        s.append('.');
                    }
                }
            }


        });

        // Hard filter the TCP port, a whole number from 0 -> 65535
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Uses the same splice-and-test scheme as the address filter. An insertion is dropped when
        // the resulting text fails the port pattern, and deletions always pass.
        InputFilter portFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // we are in add or update of a char.
                if (end > start) {
                    StringBuilder sb = new StringBuilder(dest.toString());
                    sb.replace(dstart, dend, source.subSequence(start, end).toString());
                    String proposedVal = sb.toString();
                    String regex = "^((6553[0-5])|(655[0-2][0-9])|(65[0-4][0-9]{2})|(6[0-4][0-9]{3})|([1-5][0-9]{4})|([0-5]{0,5})|([0-9]{1,4}))";
                    boolean match = proposedVal.matches(regex);
                    if (!match) {
                        return "";
                    } else {
                        String[] parts = proposedVal.split("\\.");
                        for (int i = 0; i < parts.length; i++) {
                            Integer value = Integer.valueOf(parts[i]);
                            if (value > 65535) {
                                return "";
                            }

                        }
                    }
                }
                return null;
            }
        };
        portEdit.setFilters(new InputFilter[]{portFilter});

        // pairing device
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pair_devices), new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                final String name = nameEdit.getText().toString();
                final String serverAddress = ipAddressEdit.getText().toString();
                final String serverCode = serverCodeEdit.getText().toString();
                // parseInt sees only digits, because the port filter admits nothing else. An emptied
                // field takes the port that it starts with.
                final String port = portEdit.getText().toString();
                final int tcpPort = port.isEmpty() ? 12357 : Integer.parseInt(port);

                // The task's constructor shows its progress dialog, so it is built here on the UI
                // thread. execute then runs the registration in the background, and the empty
                // array fills the varargs parameter.
                ServerRegistrationTask serverTask = new ServerRegistrationTask(activity, name, serverAddress, tcpPort, serverCode);
                serverTask.execute(new String[0]);
            }
        });

        // cancel dialog
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new OnClickListener() {

            // Both handlers are empty, so the cancel button and a back press just close the dialog
            // and nothing is sent.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        setOnCancelListener(new OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });
    }
}
