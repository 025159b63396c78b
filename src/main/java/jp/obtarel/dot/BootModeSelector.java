/*
 * Shows a list dialog of boot modes, read from the "bootModes" array resource, and hands the
 * picked position back to the caller. The dialog is built once in onCreate, shown on every
 * onResume and dismissed on every onPause, so it comes back whenever the activity returns to the
 * foreground. The dialog cannot be cancelled; the only way out is a tap on an item.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class BootModeSelector extends Activity {

    private static final String TAG = "Dot";

    Dialog mChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The array is found by name at runtime; getIdentifier gives 0 when no such resource
        // exists.
        int bootModesId = getResources().getIdentifier("bootModes", "array", getPackageName());
        mChooser = builder
                          .setTitle("Boot Mode")
                          .setCancelable(false)
                          .setItems(
                              bootModesId,
                              new DialogInterface.OnClickListener() {
                                  public void onClick( DialogInterface dialog, int which)
                                  {
                                      Intent result = new Intent();
                                      // which is the zero-based position in the array; the caller
                                      // range-checks it before use.
                                      result.putExtra( "bootMode", which);
                                      BootModeSelector.this.setResult( Activity.RESULT_OK, result);
                                      BootModeSelector.this.finish();
                                  }
                              }
                          ).create();
    }

    @Override
    protected void onResume() {
        DotCrittercism.Log.i(TAG, "BootModeSelector.onResume called");
        super.onResume();
        mChooser.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mChooser.dismiss();
    }
}
