/*
 * A settings screen that mirrors four values kept in the private "shatrang_tactics_pref"
 * preferences: the sound, last-move and legal-moves switches and the board color option. Each
 * getter reads the preferences afresh with its own default. Each saver writes one key with apply,
 * so a change is stored as soon as a box or radio button changes. onCreate loads the stored values
 * into the views before attaching listeners, then shows and reloads the two interstitial ads held
 * in MainActivity's static fields.
 */
package com.tallevik.shatrang_tactics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class Settings extends android.support.v7.app.AppCompatActivity {

    CheckBox legalMovesOption, lastMoveOption, soundOption;
    Context activity;

    /**
     * Stores 1 for the green radio button or 2 for the brown one, the same two values that
     * PreviewBoard.setColorOpt maps to square colors.
     */
    public void saveColorOption(int option) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();

        editor.putInt("color_opt", option);
        // apply hands the write off to run in the background and reports no result, unlike commit.
        editor.apply();
    }

    public void saveSound(boolean val) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();

        editor.putBoolean("sound", val);
        editor.apply();
    }

    public void saveLegalMoves(boolean val) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();

        editor.putBoolean("legal_moves", val);
        editor.apply();
    }

    public void saveLastMove(boolean val) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();

        editor.putBoolean("last_move", val);
        editor.apply();
    }

    /**
     * All three switches count as on when they have never been saved.
     */
    public boolean isSoundOn() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        return sp.getBoolean("sound", true);
    }

    public boolean isLegalMovesOn() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        return sp.getBoolean("legal_moves", true);
    }

    public boolean isLastMoveOn() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        return sp.getBoolean("last_move", true);
    }

    public int getColorOption() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        // Defaults to 1, which onCreate shows as the green radio button.
        return sp.getInt("color_opt", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestFeature before setContentView adds any content; the bar is then
        // hidden at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.settings);

        activity = this;

        soundOption = findViewById(R.id.sound_option);
        lastMoveOption = findViewById(R.id.last_move_option);
        legalMovesOption = findViewById(R.id.legal_moves_option);

        // The saved states are set while no listeners exist yet, so this setup does not write them
        // back.
        soundOption.setChecked(isSoundOn());
        lastMoveOption.setChecked(isLastMoveOn());
        legalMovesOption.setChecked(isLegalMovesOn());

        soundOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSound(isChecked);
            }
        });
        lastMoveOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLastMove(isChecked);
            }
        });
        legalMovesOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLegalMoves(isChecked);
            }
        });

        // For a stored value other than 1 or 2, this code checks neither radio button.
        if(getColorOption() == 1) {
            RadioButton radioButton = findViewById(R.id.green_radio);
            radioButton.setChecked(true);
        }
        else if(getColorOption() == 2) {
            RadioButton radioButton = findViewById(R.id.brown_radio);
            radioButton.setChecked(true);
        }

        // Each opening of this screen shows whichever interstitial is loaded, then starts loading
        // the next one for later use.
        MainActivity.facebookInterstitialAd.show();
        MainActivity.facebookInterstitialAd.loadAd();

        MainActivity.interstitialAd.show();
        MainActivity.interstitialAd.loadAd(MainActivity.buildAdRequest());
    }

    /**
     * Saves only when the clicked button ends up checked, then unchecks the other button by hand
     * so that just one color shows as selected.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.green_radio: {
                if (checked) {
                    saveColorOption(1);
                }
                RadioButton radioButton = findViewById(R.id.brown_radio);
                radioButton.setChecked(false);
                break;
            }
            case R.id.brown_radio: {
                if (checked) {
                    saveColorOption(2);
                }
                RadioButton radioButton = findViewById(R.id.green_radio);
                radioButton.setChecked(false);
                break;
            }
        }
    }
    

}
