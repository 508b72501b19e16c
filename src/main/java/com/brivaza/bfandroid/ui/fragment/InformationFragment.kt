/*
 * Shows an information screen by inflating fragment_information and filling its title and
 * description views from the "title" and "description" string arguments.
 */
package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brivaza.bfandroid.R

class InformationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments or keys give null, which leaves the matching text view empty.
        val title = arguments?.getString("title")
        val description = arguments?.getString("description")

        val view = inflater.inflate(R.layout.fragment_information, container, false)

        // A nullable lookup, so a layout without this id skips the assignment instead of failing.
        val titleView: TextView? = view.findViewById(R.id.infoTitle)
        titleView?.text = title

        val descriptionView: TextView? = view.findViewById(R.id.infoDescription)
        descriptionView?.text = description

        return view
    }
}
