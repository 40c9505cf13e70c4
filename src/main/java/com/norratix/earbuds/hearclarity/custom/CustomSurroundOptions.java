/*
 * Acts as a two-choice radio group, cinema or game, with None meaning neither is chosen.
 * selectedOption holds the current choice, and switchOption sets it, marks the matching button
 * selected and marks the other not selected. A tap on an option calls switchOption first and then
 * the optional listener. A direct call to switchOption notifies no one. Tapping an option that is
 * already chosen still notifies the listener again.
 */
package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norratix.earbuds.hearclarity.R;

public class CustomSurroundOptions extends LinearLayout {

    private CustomRadioButtonGrayWithText optionCinema;
    private CustomRadioButtonGrayWithText optionGame;
    private OnOptionSelectListener optionSelectListener;
    /**
     * Starts at None; nothing here restyles the buttons until switchOption runs.
     */
    private SurroundSoundOption selectedOption = SurroundSoundOption.None;

    public CustomSurroundOptions(Context context) {
        super(context);
        prepareLayout(context);
    }

    public CustomSurroundOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareLayout(context);
    }

    public SurroundSoundOption getSelectedOption() {
        return this.selectedOption;
    }

    private void prepareLayout(Context context) {
        inflate(context, R.layout.custom_surround_options, this);

        optionCinema = findViewById(R.id.option_cinema);
        optionGame = findViewById(R.id.option_game);

        optionCinema.setButtonText(getResources().getString(R.string.cinema_surround_sound));
        optionGame.setButtonText(getResources().getString(R.string.gaming_enhancement_surround_sound));

        CustomRadioButtonGrayWithText.OnClickListener cinemaListener = new CustomRadioButtonGrayWithText.OnClickListener() {
            @Override
            public void onClick() {
                // switchOption runs before the listener, so getSelectedOption already returns the
                // new choice inside onSelected.
                switchOption(SurroundSoundOption.Cinema);
                responseToSelectListener(SurroundSoundOption.Cinema);
            }
        };

        CustomRadioButtonGrayWithText.OnClickListener gameListener = new CustomRadioButtonGrayWithText.OnClickListener() {
            @Override
            public void onClick() {
                switchOption(SurroundSoundOption.Game);
                responseToSelectListener(SurroundSoundOption.Game);
            }
        };

        optionCinema.setListener(cinemaListener);
        optionGame.setListener(gameListener);
    }


    public interface OnOptionSelectListener {
        void onSelected(SurroundSoundOption option);
    }

    /**
     * With a null listener the selection still changes; only the notification is skipped.
     */
    private void responseToSelectListener(SurroundSoundOption option) {
        if (optionSelectListener != null) {
            this.optionSelectListener.onSelected(option);
        }
    }


    /**
     * Lets callers set a choice without firing onSelected; None clears both buttons.
     */
    public void switchOption(SurroundSoundOption option) {
        this.selectedOption = option;
        switch (option) {
            case None:
                optionCinema.setNotSelected();
                optionGame.setNotSelected();
                break;
            case Cinema:
                optionCinema.setSelected();
                optionGame.setNotSelected();
                break;
            case Game:
                optionCinema.setNotSelected();
                optionGame.setSelected();
                break;
        }
    }

    public void setOptionSelectListener(OnOptionSelectListener listener) {
        this.optionSelectListener = listener;
    }

}
