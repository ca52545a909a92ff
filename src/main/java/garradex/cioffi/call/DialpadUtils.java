/*
 * Turns taps on the twelve dialpad layouts into key presses. Each tap can do up to three things in
 * order: send key events to an optional phone-number view, play a local tone through the given
 * DTMF object, and send a DTMF command through SIPProxy. setDialpadListeners must run after the
 * layout containing the llDialpad views has been inflated, and every listener captures the
 * context, DTMF object and flags passed at that moment. isEmergencyNumber is a separate
 * exact-match check against a fixed list of short numbers.
 */
package garradex.cioffi.call;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import garradex.buslogic.sip.DTMF;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.R;

public class DialpadUtils {

    /**
     * Utility to set the OnClickListeners for the dialpad buttons.
     *
     * @param context                The context where the application is running
     * @param view                   The view to set up the listeners in
     * @param vPhoneNo               An optional view to share the key events too.
     * @param shouldPlayOnlineTones  Whether or not the keys should generate a dialling tone.
     */
    public static void setDialpadListeners(final Context context, DTMF dtmf, final View view, final View vPhoneNo, final boolean shouldPlayOnlineTones) {

        ((LinearLayout) view.findViewById(R.id.llDialpad1)).setOnTouchListener(new View.OnTouchListener() {
            // Only llDialpad1 gets a touch listener. Because it returns false, the touch is not
            // consumed and the click listener set next still fires for that key.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false; // allowing the event to continue propagation
            }
        });

        ((LinearLayout) view.findViewById(R.id.llDialpad1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_1, shouldPlayOnlineTones);
            }
        });

        ((LinearLayout) view.findViewById(R.id.llDialpad2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_2, shouldPlayOnlineTones);
            }
        });

        ((LinearLayout) view.findViewById(R.id.llDialpad3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_3, shouldPlayOnlineTones);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpad4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_4, shouldPlayOnlineTones);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpad5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_5, shouldPlayOnlineTones);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpad6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_6, shouldPlayOnlineTones);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpad7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_7, shouldPlayOnlineTones);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpad8)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_8, shouldPlayOnlineTones);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpad9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_9, shouldPlayOnlineTones);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpadStar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_STAR, shouldPlayOnlineTones);
            }
        });

        // The 0 key is kept in a local variable because it needs two listeners: a normal click for
        // 0 and a long click for plus.
        LinearLayout llDialpad0 = ((LinearLayout) view.findViewById(R.id.llDialpad0));
        llDialpad0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_0, shouldPlayOnlineTones);
            }
        });
        llDialpad0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // KEYCODE_PLUS has no case in the DTMF switch, so a long press on 0 still calls
                // sendDTMF, with the command left at 0.
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_PLUS, shouldPlayOnlineTones);
                // Returning true consumes the long press, so the click listener does not also run
                // on release. One long press therefore produces only a plus key, not a 0 followed
                // by a plus.
                return true;
            }
        });
        ((LinearLayout) view.findViewById(R.id.llDialpadHash)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialpadUtils.dispatchKeyEvent(context, dtmf, vPhoneNo, KeyEvent.KEYCODE_POUND, shouldPlayOnlineTones);
            }
        });
    }

    /**
     * Shared handler for every dialpad key. It updates the optional view, optionally plays a tone,
     * and then always sends a DTMF command.
     */
    private static void dispatchKeyEvent(final Context context, DTMF dtmf, View vPhoneNo, int keyCode, boolean shouldPlayOnlineTones) {
        // When vPhoneNo is null, the view update is skipped, but the tone and the DTMF send still
        // happen.
        if (vPhoneNo != null) {
            // Sending a DOWN event followed by an UP event gives the target view a complete press,
            // the same as a hardware key.
            vPhoneNo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            vPhoneNo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        // dtmf is used only on this branch, so it must be non-null whenever shouldPlayOnlineTones
        // is true; it may be null otherwise.
        if (shouldPlayOnlineTones) {
            dtmf.playToneByKeycode(context, keyCode);
        }

        // send DTMF
        int dtmfCommand = 0;
        // Digits 1 to 9 map to their own value, star maps to 10 and pound maps to 11. For example,
        // KEYCODE_STAR gives 10. Neither KEYCODE_0 nor KEYCODE_PLUS has a case, so both leave
        // dtmfCommand at its initial value of 0.
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                dtmfCommand = 1;
                break;

            case KeyEvent.KEYCODE_2:
                dtmfCommand = 2;
                break;

            case KeyEvent.KEYCODE_3:
                dtmfCommand = 3;
                break;

            case KeyEvent.KEYCODE_4:
                dtmfCommand = 4;
                break;

            case KeyEvent.KEYCODE_5:
                dtmfCommand = 5;
                break;

            case KeyEvent.KEYCODE_6:
                dtmfCommand = 6;
                break;

            case KeyEvent.KEYCODE_7:
                dtmfCommand = 7;
                break;

            case KeyEvent.KEYCODE_8:
                dtmfCommand = 8;
                break;

            case KeyEvent.KEYCODE_9:
                dtmfCommand = 9;
                break;

            case KeyEvent.KEYCODE_STAR:
                dtmfCommand = 10;
                break;

            case KeyEvent.KEYCODE_POUND:
                dtmfCommand = 11;
                break;
        }

        // This send is unconditional. It runs on every click or long click, whatever the vPhoneNo
        // and tone settings are.
        SIPProxy.sendDTMF(dtmfCommand, true);
    }

    /**
     * A null or empty string returns false before any comparison. The match is exact and ignores
     * formatting, so "112" returns true, while "+112", " 911" and "9111" return false.
     */
    public static boolean isEmergencyNumber(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.equals("")) {
            // perform the check
            return phoneNumber.equals("112") ||
                    phoneNumber.equals("911") ||
                    phoneNumber.equals("118") ||
                    phoneNumber.equals("119") ||
                    phoneNumber.equals("999") ||
                    phoneNumber.equals("000");
        }
        else return false;
    }

}
