/*
 * Keeps FragmentTwo.nativePlacement equal to the string form of the spinner's current item, set on
 * each selection including the initial one; an empty selection keeps the last value.
 */
package app.fragment

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentTwo

class FragmentTwoSelectListenerC(
        val fragment: FragmentTwo,
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Update native placement from spinner
            fragment.nativePlacement = adapterView.getItemAtPosition(position).toString()
        }
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
    }
