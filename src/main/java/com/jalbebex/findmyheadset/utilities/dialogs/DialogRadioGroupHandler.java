package com.jalbebex.findmyheadset.utilities.dialogs;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbebex.findmyheadset.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class that keeps track of radio rows in dialogs.
 *
 * Any size radio button groups in dialogs need to be manually implemented
 * since each button represents a separate layout.
 *
 * It acts as an aggregator of radio button rows in a dialog and takes the
 * role of a single dialog row onClick.
 *
 * It handles the test and setting of selected state for each of the radio button rows.
 */

public abstract class DialogRadioGroupHandler implements OnClickListener {

    /**
     * Stores references to dialog radio layout rows.
     * We'll need this to loop through the rows in order to select and deselect rows.
     */

    private List<ViewGroup> mRows;
    private ViewGroup mSelectedRow;

    /**
     * getInitiallySelectedRadio is called from here, before subclass field initializers run and
     * before any add(). numberOfRows is only the list's starting capacity.
     */
    public DialogRadioGroupHandler(int  numberOfRows) {
        mRows = new ArrayList<ViewGroup>(numberOfRows);
        setInitiallySelectedRadioButton();
    }

    public DialogRadioGroupHandler() {
        mRows = new ArrayList<ViewGroup>();
        setInitiallySelectedRadioButton();
    }

    public DialogRadioGroupHandler add(ViewGroup pRow) {

        mRows.add(pRow);
        // With no row selected yet (getInitiallySelectedRadio gave null), the first row added is.
        if (mSelectedRow == null) {
            setRadioButtonSelected(pRow, true);
        }
        // This handler replaces any click listener the row already had.
        pRow.setOnClickListener(this);
        return this;
    }

    public ViewGroup getSelectedRow() {
        return mSelectedRow;
    }

    /**
     * Selects the clicked row, deselects the others and then passes the click on
     * to onRadioButtonClickedAction().
     * @param pView View that is clicked
     */

    @Override
    public void onClick(View pView) {

        // The selection is updated before the subclass action, so getSelectedRow already returns
        // the clicked row.
        selectThisOneDeselectOthers(pView);
        onRadioButtonClickedAction(pView);
    }

    /**
     * Set the selected state of a single radio button row.
     *
     * @param pRow Row to update
     */

    protected void setRadioButtonSelected(ViewGroup pRow, boolean pSelected) {

        // Null rows are ignored. mSelectedRow is only ever set, never cleared, so it keeps the
        // last row marked selected.
        if (pRow != null) {

            ImageView radio = (ImageView)pRow.findViewById(R.id.dialog_options_list_row_RadioButton);
            radio.setSelected(pSelected);

            if (pSelected) {
                mSelectedRow = pRow;
            }

        }
    }

    /**
     * From the rows list in this manager, select this one as active and make the rest inactive.
     *
     * @param pSpecifiedRow Row to set as the currently selected one.
     */

    protected void selectThisOneDeselectOthers(View pSpecifiedRow) {
        for (ViewGroup v : mRows) {
            // Compared by identity. A view that is not in the list deselects every row but leaves
            // mSelectedRow unchanged.
            setRadioButtonSelected(v, pSpecifiedRow == v);
        }
    }

    /**
     * Specify which radio row is initially selected; null selects the first row.
     *
     * @return Reference to the row to set as initially selected
     */

    protected abstract ViewGroup getInitiallySelectedRadio();

    /**
     * Method that by default should handle actions when a radio button is clicked.
     *
     * @param pView View being clicked
     */

    protected abstract void onRadioButtonClickedAction(View pView);

    private void setInitiallySelectedRadioButton() {

        ViewGroup v = getInitiallySelectedRadio();

        if (v != null) {
            setRadioButtonSelected(getInitiallySelectedRadio(), true);

        } else if (!mRows.isEmpty()) {
            // Falls back to the first row; with none in the list yet, add() selects the first one.
            setRadioButtonSelected(mRows.get(0), true); // Select the first row
        }
    }
}
