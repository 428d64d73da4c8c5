/*
 * A compound view for entering an IPv4 address in four boxes. init inflates the layout and gives
 * each box an input filter that accepts only digits forming a value up to 255 in at most three
 * characters. The filter moves focus forward when a dot is typed or a third digit is entered.
 * Pressing Done in the last box calls the OnIpEnteredListener, whose owner then reads the address
 * with getIP. Focus requests always go to the first box and ask for the soft keyboard.
 */
package com.zenrorio.phoenix.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

public class IPAddressText extends FrameLayout {

    /**
     * Null until setOnIpEnteredListener is called; while null, Done in the last box is not
     * consumed.
     */
    OnIpEnteredListener listener;

    public IPAddressText(Context context) {
        super(context);
        init();
    }

    public IPAddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Index 0 is the first octet and index 3 the last; getIP reads the boxes in this order.
     */
    private EditText[] edit_ips;

    private void init() {
        LayoutInflater layoutInflater =
                (LayoutInflater) LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.ip_view, null);
        addView(view);

        // четыре части адреса
        edit_ips = new EditText[4];
        edit_ips[0] = (EditText) view.findViewById(R.id.custom_ip_a);
        edit_ips[1] = (EditText) view.findViewById(R.id.custom_ip_b);
        edit_ips[2] = (EditText) view.findViewById(R.id.custom_ip_c);
        edit_ips[3] = (EditText) view.findViewById(R.id.custom_ip_d);

        // задаем фильтры
        for (final EditText edit : edit_ips) {
            // выравнивание по центру
            if (Build.VERSION.SDK_INT >= 17)
                edit.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

            // фильтр - вводить только цифры (не больше 3) и точку
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    CharSequence result = dest;
                    // A typed dot never enters the text; it only asks the box to move focus to the
                    // next field.
                    if (source.equals(".")) { // нажали точку, переходим к следующему
                        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                        result = (dend - dstart) > 1 ? dest : "";
                    } else try {    // вводим цифры
                        // These two lines build the text as it would look after the edit: the
                        // replaced range is removed and source is inserted at dstart. With dest
                        // "25" and the cursor at 2, typing "6" gives "256", which is rejected.
                        // Typing "5" gives "255", which is accepted and moves focus on.
                        String new_text = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
                        new_text = new_text.substring(0, dstart) + source.toString() + new_text.substring(dstart, new_text.length());
                        // parseInt throws on non-digits, which are rejected here. It also throws
                        // when a deletion empties the box, and the catch then returns "", which
                        // equals the empty source, so the deletion still goes through. The length
                        // check rejects inputs such as "0255", which parses to 255 but has four
                        // characters.
                        if ((Integer.parseInt(new_text) > 255) || (new_text.length() > 3)) // цифр может быть только три и не больше 255
                            result = "";
                        else {
                            // переходим к следующему после ввода 3 цифр
                            if (new_text.length() == 3) edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
                            // Returning null keeps the source text as typed.
                            result = null;
                        }
                    } catch (NumberFormatException ex) {
                        result = "";
                    }
                    return result;
                }
            };
            edit.setFilters(new InputFilter[]{filter});
        }

        // Only the last box reacts to Done; the first three rely on the filter and the keyboard's
        // Next action to advance.
        edit_ips[3].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.onIpEntered();
                        // Reports the action as handled only when a listener received it, so with
                        // no listener the default Done handling runs.
                        return true;
                    }
                    return false;
                }

                return false;
            }
        });
    }

    /**
     * переходим к первому полю ввода (если возможно) по запросу фокуса
     **/
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus is set at once and again after 100 ms, when the soft keyboard is also requested
        // implicitly. The method returns true whatever direction is given.
        edit_ips[0].requestFocus();
        edit_ips[0].postDelayed(new Runnable() {
            @Override
            public void run() {
                edit_ips[0].requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_ips[0], InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
        return true;
    }
    /**
     * Возврат адреса в виде строки
     **/
    public String getIP() {
        return String.format("%d.%d.%d.%d", getIPPart(0), getIPPart(1), getIPPart(2), getIPPart(3));
    }

    protected int getIPPart(int index) {
        String v = edit_ips[index].getText().toString();
        // The filter keeps the text to at most three digits, so the parse is expected to give a
        // value from 0 to 255.
        return v.isEmpty() ? 0 : Integer.valueOf(v, 10);
    }

    public void setOnIpEnteredListener(OnIpEnteredListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each inner box is also disabled, because disabling only the frame would leave the boxes
        // editable.
        for (EditText edit : edit_ips) {
            edit.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public interface OnIpEnteredListener {
        void onIpEntered();
    }

}
