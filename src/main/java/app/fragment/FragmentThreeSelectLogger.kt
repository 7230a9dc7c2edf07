/*
 * Writes the chosen item's string form to selectedSku on every selection event, the initial
 * default item included; clearing the selection leaves the field unchanged.
 */
package app.fragment

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentThree

// Stores the selected spinner item on the fragment

class FragmentThreeSelectLogger(val fragment: FragmentThree) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        fragment.selectedSku = adapterView.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {}
}
