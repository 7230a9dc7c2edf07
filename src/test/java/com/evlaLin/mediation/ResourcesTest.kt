package com.evlaLin.mediation

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The committed R ids read the resources the build compiles: a broken id table fails here. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun committedIdsReadTheirResources() {
        val res = RuntimeEnvironment.getApplication().resources
        assertEquals("Game", res.getString(com.melrovan.zhfx.en.gp.R.string.app_name))
        assertEquals("Data transfer", res.getString(R.string.wsdk_data_transfer_title))
        assertArrayEquals(arrayOf("default", "level_end", "level_retry"), res.getStringArray(R.array.spinner_inter_scene))
    }
}
