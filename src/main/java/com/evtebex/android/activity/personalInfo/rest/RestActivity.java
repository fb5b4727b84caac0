/*
 * Lets the user choose rest days (up to two weekdays, Monday to Friday) or one of three leave
 * types, and posts the choice as a code string to the update-rest-day endpoint. The choice lives
 * in three fields: restDays (the code sent), lastCheckedDay (the index of the day checked before,
 * or 1000 for none) and multiSelect. The weekday listener and setDayChecked update them together,
 * while the radio-group listener replaces them with one code of 5, 6 or 7. The updating flag keeps
 * programmatic setChecked calls from re-entering the listeners. A reply with code 200 closes the
 * screen.
 */
package com.evtebex.android.activity.personalInfo.rest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

public class RestActivity extends BaseActivity {
    private Activity activity;
    private RadioButton outgoingRadio, holidayRadio, studyRadio;
    /**
     * Indexes 0 to 4 are Monday to Friday, in the order initViews fills them; the index is also
     * the day code written into restDays.
     */
    private CheckBox[] dayCheckBoxes = new CheckBox[5];
    // 1000 means no day has been checked yet
    private int lastCheckedDay = 1000;
    private boolean updating; // set while the code changes the checks, so that the listener skips them
    private RadioGroup typeGroup;
    /**
     * True once a weekday has been checked; it tells the weekday listener to put the previously
     * checked day in front of the new one, giving a two-day code such as "1,3".
     */
    private boolean multiSelect;
    private Button nextButton;
    /**
     * Holds a single weekday index, two indexes joined by a comma, 5, 6 or 7 for the leave types,
     * or empty once every day is unchecked. It starts as "0", so submitting without any click
     * sends Monday.
     */
    private String restDays = "0";

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitRest();
        }
    };

    /**
     * submitRest calls handleMessage directly instead of queuing the message, so this runs inside
     * the HTTP callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String result = msg.obj.toString();
                    if (result != null){
                        handleResponse(result);
                    }
                    break;
            }
        }
    };

    /**
     * Closes the screen only when the reply's code is 200. fastjson's getIntValue yields 0 for a
     * missing code, so such a reply leaves the screen open.
     */
    private void handleResponse(String resultJson) {
        JSONObject resultObject = JSON.parseObject(resultJson);
        int resultCode = resultObject.getIntValue("code");
        if (resultCode == 200) {
            finish();
        }
    }

    private void initViews(){
        dayCheckBoxes[0] = (CheckBox) findViewById(R.id.btn_Mon);
        dayCheckBoxes[1] = (CheckBox) findViewById(R.id.btn_Tue);
        dayCheckBoxes[2] = (CheckBox) findViewById(R.id.btn_wed);
        dayCheckBoxes[3] = (CheckBox) findViewById(R.id.btn_tur);
        dayCheckBoxes[4] = (CheckBox) findViewById(R.id.btn_fri);
        typeGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        outgoingRadio = (RadioButton) findViewById(R.id.btn_outgoing);
        holidayRadio = (RadioButton) findViewById(R.id.btn_holiday);
        studyRadio = (RadioButton) findViewById(R.id.btn_study);
        nextButton = (Button) findViewById(R.id.btn_perfect_next);
        // All five boxes share one listener, which tells them apart by view id.
        dayCheckBoxes[0].setOnCheckedChangeListener(dayCheckedListener);
        dayCheckBoxes[1].setOnCheckedChangeListener(dayCheckedListener);
        dayCheckBoxes[2].setOnCheckedChangeListener(dayCheckedListener);
        dayCheckBoxes[3].setOnCheckedChangeListener(dayCheckedListener);
        dayCheckBoxes[4].setOnCheckedChangeListener(dayCheckedListener);
        typeGroup.setOnCheckedChangeListener(typeCheckedListener);
        nextButton.setOnClickListener(nextClickListener);
    }

    private CompoundButton.OnCheckedChangeListener dayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skips the change events raised by the setChecked calls in setDayChecked and
            // resetButtons. Without this, each programmatic check would run this logic again,
            // recursively.
            if (updating) return;
            updating = true;
            switch (buttonView.getId()) {
                case R.id.btn_Mon:
                    Log.d("xm","onCheckedChanged: btn_Mon");
                    // Each case builds the code before setDayChecked runs. Trace from the start
                    // state: clicking Tue gives "1" because multiSelect is still false. Clicking
                    // Thu then gives "1,3" from lastCheckedDay 1, and clicking Mon gives "3,0",
                    // which drops Tue. Clicking the one day already held as the code leaves it
                    // unchanged.
                    if (restDays == "0" || restDays.equals("0")) {
                        restDays = "0";
                    } else {
                        if (multiSelect) {
                            restDays = lastCheckedDay + ",0";
                        } else {
                            restDays = "0";
                        }
                    }
                    // lastCheckedDay is passed before setDayChecked overwrites it, so the previous
                    // day can be checked again after the reset.
                    setDayChecked(lastCheckedDay, 0, isChecked);
                    break;
                case R.id.btn_Tue:
                    if (restDays == "1" || restDays.equals("1")) {
                        restDays = "1";
                    } else {
                        if (multiSelect) {
                            restDays = lastCheckedDay + ",1";
                        } else {
                            restDays = "1";
                        }
                    }
                    setDayChecked(lastCheckedDay, 1, isChecked);
                    break;
                case R.id.btn_wed:
                    if (restDays == "2" || restDays.equals("2")) {
                        restDays = "2";
                    } else {
                        if (multiSelect) {
                            restDays = lastCheckedDay + ",2";
                        } else {
                            restDays = "2";
                        }
                    }
                    setDayChecked(lastCheckedDay, 2, isChecked);
                    break;
                case R.id.btn_tur:
                    if (restDays == "3" || restDays.equals("3")) {
                        restDays = "3";
                    } else {
                        if (multiSelect) {
                            restDays = lastCheckedDay + ",3";
                        } else {
                            restDays = "3";
                        }
                    }
                    setDayChecked(lastCheckedDay, 3, isChecked);
                    break;
                case R.id.btn_fri:
                    if (restDays == "4" || restDays.equals("4")) {
                        restDays = "4";
                    } else {
                        if (multiSelect) {
                            restDays = lastCheckedDay + ",4";
                        } else {
                            restDays = "4";
                        }
                    }
                    setDayChecked(lastCheckedDay, 4, isChecked);
                    break;
            }
            // Cleared only after setDayChecked has made all its setChecked calls.
            updating = false;
        }
    };

    /**
     * When a box is checked, clears every box and checks again only the previous and the clicked
     * day, so at most two weekdays stay checked. When a box is unchecked, rebuilds the state from
     * the box still checked and discards the code the caller built.
     */
    private void setDayChecked(int previousDay, int clickedDay, boolean isChecked) {
        // Set before the branch so the next checked day is appended to this one; the uncheck
        // branch may set it back to false.
        multiSelect = true;
        Log.d("xm","setCheckBoxBtnColor:mprebtn "+previousDay);
        Log.d("xm","setCheckBoxBtnColor:pre "+lastCheckedDay);
        Log.d("xm","setCheckBoxBtnColor:btn "+clickedDay);
        if (isChecked) {
            // Also unchecks every weekday box; those events are ignored only because the caller
            // has set updating.
            resetButtons();
            // 1000 means there is no previous day, so only the clicked box gets checked.
            if (previousDay != 1000) {
               dayCheckBoxes[previousDay].setChecked(true);
                dayCheckBoxes[previousDay].setBackgroundResource(R.drawable.btn_press);
                dayCheckBoxes[previousDay].setTextColor(getResources().getColor(R.color.colorBg));
            }
            dayCheckBoxes[clickedDay].setChecked(true);
            dayCheckBoxes[clickedDay].setBackgroundResource(R.drawable.btn_press);
            dayCheckBoxes[clickedDay].setTextColor(getResources().getColor(R.color.colorBg));
            lastCheckedDay = clickedDay;
        } else {
            dayCheckBoxes[clickedDay].setChecked(false);
            dayCheckBoxes[clickedDay].setBackgroundResource(R.drawable.btn_normal);
            dayCheckBoxes[clickedDay].setTextColor(getResources().getColor(R.color.colorBg6));
            // the code keeps only the day still checked; with none checked, the next click starts afresh
            restDays = "";
            lastCheckedDay = 1000;
            multiSelect = false;
            // Trace: with Thu and Mon checked, unchecking Thu makes the caller build "0,3". This
            // loop then finds only Mon and sets restDays to "0" and lastCheckedDay to 0. With
            // nothing left checked the state stays empty, 1000 and false.
            for (int index = 0; index < dayCheckBoxes.length; index++) {
                if (dayCheckBoxes[index].isChecked()) {
                    restDays = String.valueOf(index);
                    lastCheckedDay = index;
                    multiSelect = true;
                }
            }
        }
    }

    /**
     * Choosing a leave type replaces any weekday choice with one code and forgets the previous
     * day. A weekday clicked afterwards therefore starts a new single-day code: after "5",
     * clicking Tue gives "1".
     */
    private RadioGroup.OnCheckedChangeListener typeCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Set without the early return the weekday listener uses, because resetButtons below
            // unchecks the weekday boxes and their events must be skipped.
            updating = true;
            lastCheckedDay = 1000;
            switch (typeGroup.getCheckedRadioButtonId()) {
                case R.id.btn_outgoing:
                    restDays = "5";
                    multiSelect = false;
                    resetButtons();
                    outgoingRadio.setBackgroundResource(R.drawable.btn_press);
                    outgoingRadio.setTextColor(getResources().getColor(R.color.colorBg));
                    break;
                case R.id.btn_holiday:
                    restDays = "6";
                    multiSelect = false;
                    resetButtons();
                    holidayRadio.setBackgroundResource(R.drawable.btn_press);
                    holidayRadio.setTextColor(getResources().getColor(R.color.colorBg));
                    break;
                case R.id.btn_study:
                    restDays = "7";
                    multiSelect = false;
                    resetButtons();
                    studyRadio.setBackgroundResource(R.drawable.btn_press);
                    studyRadio.setTextColor(getResources().getColor(R.color.colorBg));
                    break;
            }
            updating = false;
        }
    };

    /**
     * restDays is appended without URL encoding; the shown code only ever puts digits and commas
     * in it.
     */
    private void submitRest() {
        String currentTimestamp = TimeUtils.currentTimestamp();
        String token = Preferences.getInstance(activity).getString("token");
        HttpPoster.post("https://api.service.example:8766/v1/user/updateRestDay", "rest=" + restDays + "&time=" + currentTimestamp + "&token=" + token, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Message message = new Message();
                message.what = 1;
                // The reply's message text goes through the handler, whose code-200 check decides
                // whether the screen closes.
                message.obj = result.message.toString();
                handler.handleMessage(message);;

            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("休息");
        titleBar.setLeftIconClickListener(backClickListener);
    }

    /**
     * Restores the normal look of all eight buttons and unchecks the five weekday boxes. The radio
     * buttons only get their look reset, so the group's checked item does not change.
     */
    private void resetButtons() {
        for (int index = 0; index < dayCheckBoxes.length; index++) {
            dayCheckBoxes[index].setTextColor(getResources().getColor(R.color.colorBg6));
            dayCheckBoxes[index].setBackgroundResource(R.drawable.btn_normal);
            dayCheckBoxes[index].setChecked(false);
        }
        holidayRadio.setTextColor(getResources().getColor(R.color.colorBg6));
        outgoingRadio.setTextColor(getResources().getColor(R.color.colorBg6));
        studyRadio.setTextColor(getResources().getColor(R.color.colorBg6));
        holidayRadio.setBackgroundResource(R.drawable.btn_normal);
        outgoingRadio.setBackgroundResource(R.drawable.btn_normal);
        studyRadio.setBackgroundResource(R.drawable.btn_normal);
    }


    /**
     * Attached only to the title bar's left icon, and it closes the screen whichever view fired
     * it.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest);
        activity = this;
        // Both setup steps depend on setContentView having run, because they look up views in the
        // inflated layout.
        initTitleBar();
        initViews();
    }
}
