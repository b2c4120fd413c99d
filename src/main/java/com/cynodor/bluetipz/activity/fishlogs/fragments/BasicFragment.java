/*
 * Edits the basic details of one fish log: tipup device, catch date and time, caught and kept
 * flags, and comments. onCreateView reads the FishLog from the "fish_log" argument, loads the
 * device list and fills the widgets. Click handlers open pickers and dialogs that update
 * selectedBlueTip, selectedDate and the toggle buttons. Edits stay in these fields and widgets
 * until the "/save/basic" Trajectory route runs; it is registered in onCreateView and removed in
 * onDestroy, and it copies the values into the FishLog and writes it through BlueTipzQueryHelper.
 */
package com.cynodor.bluetipz.activity.fishlogs.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.helpers.AlertHelpers;
import com.cynodor.bluetipz.helpers.DateHelpers;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.joshdholtz.trajectory.Trajectory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class BasicFragment extends Fragment {

    /**
     * Log being edited; changes reach it only when the save route runs.
     */
    FishLog fishLog;
    /**
     * Devices from the database, index-aligned with blueTipzNames, which holds one extra trailing
     * "Add device" entry.
     */
    ArrayList<BlueTip> blueTipz;
    ArrayList<String> blueTipzNames;
    BlueTip selectedBlueTip;
    /**
     * Catch timestamp being edited; the date picker and the time picker each replace only their
     * own fields of it.
     */
    Date selectedDate;

    @InjectView(R.id.fragment_basic_txt_tipup) EditText txtTipup;
    @InjectView(R.id.fragment_basic_txt_date) EditText txtDate;
    @InjectView(R.id.fragment_basic_txt_time) EditText txtTime;
    @InjectView(R.id.fragment_basic_tgl_caught) ImageButton tglCaught;
    @InjectView(R.id.fragment_basic_tgl_kept) ImageButton tglKept;
    @InjectView(R.id.fragment_basic_lbl_caught) TextView lblCaught;
    @InjectView(R.id.fragment_basic_lbl_kept) TextView lblKept;
    @InjectView(R.id.fragment_basic_txt_comments) EditText txtComments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic, container, false);
        Views.inject(this, view);

        targetTrajectory();

        // Fields outlive the view when the same fragment instance recreates it, so the argument is
        // read only the first time and earlier picks are kept.
        if (fishLog == null) {
            fishLog = (FishLog) getArguments().getSerializable("fish_log");
            selectedBlueTip = fishLog.getBluetip();
            selectedDate = new Date(fishLog.getCreatedAt());
        }

        // The device list is loaded once per instance; showAddDevice reloads it after inserting a
        // device.
        if (blueTipz == null) {
            blueTipz = new ArrayList<>();
            blueTipzNames = new ArrayList<>();
            reloadList();
        }

        // An empty Bundle makes getBundleString fall back to the stored comments on a first
        // display.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        if (savedInstanceState != null) {
            if (selectedBlueTip != null) {
                txtTipup.setText(selectedBlueTip.getName());
            }
            if (selectedDate != null) {
                txtDate.setText(DateHelpers.toShortDate(selectedDate));
                txtTime.setText(DateHelpers.toShortTime(selectedDate));
            }

            // Toggles start from the stored flags; updateUI then turns them into Yes/No labels.
            tglCaught.setSelected(fishLog.isWasCaught());
            tglKept.setSelected(fishLog.isWasKept());
            txtComments.setText(getBundleString(savedInstanceState, "comments", fishLog.getComments()));
        }

        updateUI();

        return view;
    }

    /**
     * Returns the saved value for key, or defaultValue when the bundle has none, e.g. no
     * "comments" entry yields fishLog.getComments().
     */
    private String getBundleString(Bundle bundle, String key, String defaultValue) {
        String value = bundle.getString(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Close keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through this fragment's view window token whenever the page
        // resumes.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        // Unregisters the save route so it no longer refers to this destroyed fragment.
        Trajectory.removeRoute(routeSave);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the comment text is stored here; the other values are rebuilt from the fields and
        // fishLog.
        outState.putString("comments", txtComments.getText().toString());
    }

    @OnClick(R.id.fragment_basic_txt_tipup) public void onClickTipup() {
        showTipupList();
    }

    @OnClick(R.id.fragment_basic_txt_date) public void onClickDate() {
        showDatePicker();
    }

    @OnClick(R.id.fragment_basic_txt_time) public void onClickTime() {
        showTimePicker();
    }

    @OnClick(R.id.fragment_basic_tgl_caught) public void onClickCaught() {
        // The button's selected state holds the flag itself; it is copied into fishLog only on
        // save.
        tglCaught.setSelected(!tglCaught.isSelected());
        updateUI();
    }

    @OnClick(R.id.fragment_basic_tgl_kept) public void onClickKept() {
        tglKept.setSelected(!tglKept.isSelected());
        updateUI();
    }

    private void updateUI() {
        lblCaught.setText(tglCaught.isSelected() ? "Yes" : "No");
        lblKept.setText(tglKept.isSelected() ? "Yes" : "No");
    }

    /**
     * Trajectory routes
     */
    private Trajectory.Route routeSave = new Trajectory.Route() {
        @Override
        public boolean onRoute(String routeName, HashMap<String, String> request, HashMap<String, String> optAttributes) {

            // Copies every edited value into fishLog, then updates its database row; returning
            // true reports the route as handled.
            fishLog.setBluetip(selectedBlueTip);
            fishLog.setCreatedAt(selectedDate.getTime());
            fishLog.setWasCaught(tglCaught.isSelected());
            fishLog.setWasKept(tglKept.isSelected());
            fishLog.setComments(txtComments.getText().toString());

            BlueTipzQueryHelper.getTodoQueryHelper(getActivity()).updateFishlog(fishLog);

            return true;
        }
    };
    private void targetTrajectory() {
        // Binds routeSave to the "/save/basic" route name; onDestroy removes it.
        Trajectory.setRoute("/save/basic", routeSave);
    }

    /**
     * Pick a Tipup
     */
    private void reloadList() {
        // Clearing first lets repeated calls, such as after adding a device, rebuild the lists
        // without duplicate entries.
        blueTipz.clear();
        blueTipzNames.clear();

        blueTipz.addAll(BlueTipzQueryHelper.getTodoQueryHelper(getActivity()).fetch());
        for (BlueTip bluetip : blueTipz) {
            blueTipzNames.add(bluetip.getName());
        }
        // Appended last so its index equals blueTipz.size(): with three devices, indices 0-2 are
        // devices and 3 is "Add device".
        blueTipzNames.add("Add device");
    }

    private void showTipupList() {

        // Create alert to pick Bluetip
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Select a tipup");

        // Adapter for selecting bluetips
        final ArrayAdapter<String> arrayAdap = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, blueTipzNames);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setAdapter(arrayAdap, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Any index past the devices is the trailing "Add device" entry.
                if (which < blueTipz.size()) {
                    selectedBlueTip = blueTipz.get(which);
                    txtTipup.setText(selectedBlueTip.getName());
                } else {
                    // Add device
                    showAddDevice();
                }
            }
        });
        alert.show();

    }

    private void showAddDevice() {
        final EditText editText = new EditText(getActivity());
        AlertHelpers.getInstance().showAlert(getActivity(),
                "Add manual tipup",
                null,
                "Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name adds nothing and leaves the current selection unchanged.
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            BlueTip blueTip = new BlueTip();
                            blueTip.setName(editText.getText().toString());
                            blueTip.setMine(true);
                            // The new device is stored, selected at once, and the list reloaded so
                            // the next tipup dialog includes it.
                            BlueTipzQueryHelper.getTodoQueryHelper(getActivity()).addBluetip(blueTip);

                            selectedBlueTip = blueTip;
                            txtTipup.setText(selectedBlueTip.getName());

                            reloadList();
                        }

                        dialog.dismiss();
                    }
                },
                "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                editText);
    }

    private void showDatePicker() {
        Calendar calendar = GregorianCalendar.getInstance();
        // Starts from selectedDate so the picker opens on the current value; Calendar.MONTH is
        // zero-based, matching what DatePickerDialog takes and returns.
        calendar.setTime(selectedDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = GregorianCalendar.getInstance();
            // Only year, month and day change, so the time of day stays: picking March 5 on a
            // 14:30 timestamp gives March 5 at 14:30.
            calendar.setTime(selectedDate);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            selectedDate = calendar.getTime();
            txtDate.setText(DateHelpers.toShortDate(selectedDate));
        }
    };

    private void showTimePicker() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(selectedDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The false argument selects 12-hour display in the picker.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute, false);
        dialog.show();
    }

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(selectedDate);
            // Only hour and minute are replaced; the date, seconds and milliseconds keep their
            // previous values.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            selectedDate = calendar.getTime();

            txtTime.setText(DateHelpers.toShortTime(selectedDate));
        }
    };

}
