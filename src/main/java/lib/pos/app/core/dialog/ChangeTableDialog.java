/*
 * Builds a one-shot list dialog of move targets. The constructor filters the tables and builds the
 * labels, show() displays the dialog, and a tap passes the chosen table's name to the listener.
 */
package lib.pos.app.core.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obtevia.xilnex.fnbgo.R;

import java.util.ArrayList;
import java.util.List;

import lib.pos.app.core.local.table.DiningTable;

/**
 * Lists the tables the order can move to (every given table but its current one) as
 * "area - table"; picking one reports its table name.
 */
public class ChangeTableDialog {

    public interface OnTableSelectedListener {
        void onTableSelected(String tableName);
    }

    private final AlertDialog dialog;

    public ChangeTableDialog(Context context, String areaName, String tableName, List<DiningTable> tables,
                             OnTableSelectedListener listener) {
        // others and labels grow together, so a tap's index in labels is the same table's index in
        // others.
        List<DiningTable> others = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (DiningTable table : tables) {
            // A table is skipped only when both its area and its name match. With the order at
            // Patio T1, the tables Patio T1, Patio T2 and Hall T1 give "Patio - T2" and "Hall -
            // T1".
            if (!(table.getAreaName().equals(areaName) && table.getTableName().equals(tableName))) {
                others.add(table);
                labels.add(table.getAreaName() + " - " + table.getTableName());
            }
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.change_table_dialog_title)
                .setItems(labels.toArray(new String[0]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the table name reaches the listener, not the area.
                                listener.onTableSelected(others.get(which).getTableName());
                            }
                        })
                .setNegativeButton(R.string.general_cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
