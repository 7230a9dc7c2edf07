package app.fragment

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentThree

// Reads the selected spinner item without keeping it

class FragmentThreeSelectLogger(val fragment: FragmentThree) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        adapterView.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {}
}
