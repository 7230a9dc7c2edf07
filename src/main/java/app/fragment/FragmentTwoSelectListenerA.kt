/*
 * Keeps FragmentTwo.bannerPlacement equal to the string form of the spinner's current item, set on
 * each selection including the initial one; an empty selection keeps the last value.
 */
package app.fragment

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentTwo

class FragmentTwoSelectListenerA(
        val fragment: FragmentTwo,
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Update banner placement from spinner
            fragment.bannerPlacement = adapterView.getItemAtPosition(position).toString()
        }
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
    }
