/*
 * Image button that cycles through a list of drawable resources, moving to the next one on each
 * click and wrapping back to the first.
 */
package xyz.obneza.film.tokyo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public final class StatesImageButton extends AppCompatImageButton {
    private List<Integer> states = new ArrayList<>();
    private int currentState = -1;

    public StatesImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatesImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatesImageButton(Context context) {
        super(context);
    }

    public void addState(int drawableId) {
        states.add(drawableId);
        // show the first state once one exists
        if (currentState == -1) {
            setCurrentState(0);
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public boolean performClick() {
        // At least one state must exist, since an empty list makes the modulo divide by zero. With
        // 3 states the sequence is 0, 1, 2, 0.
        setCurrentState((currentState + 1) % states.size());
        return super.performClick();
    }

    public void setCurrentState(int position) {
        currentState = position;
        // The position must be a valid index into states.
        setImageResource(states.get(currentState));
    }
}
