/*
 * Creates a fragment of type T by reflection and gives it a new Bundle of arguments holding each
 * key with its integer value.
 */
package com.zenrorio.helpers.tv_streaming

import android.os.Bundle
import androidx.fragment.app.Fragment

class InstanceFragmentHelper {

    companion object {
        private inline fun <reified T: Fragment> instanceOf(vararg params: Pair<String, Int>): T {
            val fragment = T::class.java.newInstance()
            val arguments = Bundle()
            params.forEach { arguments.putInt(it.first, it.second) }
            fragment.arguments = arguments
            return fragment
        }
    }

}
