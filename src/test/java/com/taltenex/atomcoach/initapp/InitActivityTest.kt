package com.taltenex.atomcoach.initapp

import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitActivityTest {

    @Before
    fun servers() = StubServers.start()

    @Test
    fun newInstallOpensLogin() {
        val init = Robolectric.buildActivity(InitActivity::class.java, AppTestSupport.launcherIntent()).setup().get()
        val login = AppTestSupport.follow(init)
        assertEquals(LoginActivity::class.java, login.javaClass)
    }
}
