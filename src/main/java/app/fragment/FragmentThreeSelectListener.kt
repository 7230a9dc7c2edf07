/*
 * Copies the chosen spinner item's string form into FragmentThree.selectedSku on each selection,
 * including the first one Android reports; when nothing is selected the previous value stays.
 */
package app.fragment

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentThree

class FragmentThreeSelectListener(
        val fragment: FragmentThree,
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Store the selected spinner item on the fragment
            fragment.selectedSku = adapterView.getItemAtPosition(position).toString()
        }
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
    }
