/*
 * Gives a button a pressed look by shrinking its text 1 sp on touch-down and restoring it on
 * touch-up: LARGE buttons go from 18 to 17 and back, SMALL ones from 15 to 14 and back.
 */
package com.fendarel.callresponsevisualiser;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class ButtonEvent {

    static void applyTouchListener(final Button button, final Size size) {

        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(size == Size.LARGE) button.setTextSize(17); else if(size == Size.SMALL) button.setTextSize(14);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(size == Size.LARGE) button.setTextSize(18); else if(size == Size.SMALL) button.setTextSize(15);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's normal press and
                // click handling still runs.
                return false;
            }
        });
    }

    enum Size {LARGE, SMALL}

}
