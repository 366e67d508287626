/*
 * Shows a colour wheel preset to a given colour, and on OK broadcasts the picked colour together
 * with the tab and grid positions the dialog was opened for, so that the receiver knows which
 * selection the colour belongs to. The constructor with values stores all three in the arguments
 * bundle, and onCreateDialog reads them from there both when it builds the wheel and again when OK
 * is pressed.
 */
package jp.brinerix.couple.avatarmaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.larswerkman.holocolorpicker.ColorPicker;

/**
 * The custom colour dialog: a colour wheel preset to the tab's colour. OK sends the picked colour
 * to MainBaseActionActivity's receiver (HOLO_PICKER_ACTION_NAME); Cancel only closes.
 */
public class HoloColorDialogFragment extends DialogFragment
{
    private static final String ARG_COLOR = "color";
    private static final String ARG_TAB_POSITION = "tabPosition";
    private static final String ARG_GRID_POSITION = "gridPosition";

    // The fragment manager recreates the dialog through this constructor; the values live in the
    // arguments.
    public HoloColorDialogFragment() {
    }

    public HoloColorDialogFragment(int defaultColor, int tabPosition, int gridPosition) {
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, defaultColor);
        args.putInt(ARG_TAB_POSITION, tabPosition);
        args.putInt(ARG_GRID_POSITION, gridPosition);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final ColorPicker picker = new ColorPicker(getActivity());
        // The same colour goes to the wheel's selection and to its old centre half, so the
        // starting colour stays visible beside the new one.
        picker.setColor(args.getInt(ARG_COLOR));
        picker.setOldCenterColor(args.getInt(ARG_COLOR));
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The action and extra keys must match those the receiver reads. The tests
                        // send this broadcast directly, and a colour value of 0 there removes the
                        // tab's tint.
                        Intent intent = new Intent("HOLO_PICKER_ACTION_NAME");
                        intent.putExtra("HOLO_PICKER_EXTRA_OP", "OK");
                        // The positions are read from the arguments when OK is clicked, not copied
                        // when the dialog opens.
                        intent.putExtra("HOLO_PICKER_EXTRA_TAB_POSITION", args.getInt(ARG_TAB_POSITION));
                        intent.putExtra("HOLO_PICKER_EXTRA_GRID_POSITION", args.getInt(ARG_GRID_POSITION));
                        intent.putExtra("HOLO_PICKER_EXTRA_COLOR_VALUE", picker.getColor());
                        getActivity().sendBroadcast(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
