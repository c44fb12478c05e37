package com.taltenex.atomcoach

import com.squareup.picasso.PicassoProvider
import java.io.File
import java.net.Socket
import org.robolectric.Robolectric

/**
 * Starts the stubs/ servers (the API replacement and the Cognito stand-in) once per JVM, on the
 * ports the build passes in, and stops them when the JVM ends. Called before each test, it also
 * plays the parts of a phone that Robolectric leaves out.
 */
object StubServers {
    private val stubs = File(System.getProperty("stubs.dir", "stubs"))
    private val apiPort = System.getProperty("api.port", "18080")
    private val cognitoPort = System.getProperty("cognito.port", "18081")
    val cognitoLog = File(System.getProperty("java.io.tmpdir"), "cognito-standin-$cognitoPort.log")

    fun start() {
        retrofitAnswersOnMainLooper()
        // a phone creates the manifest's providers with the app; Picasso.get() needs its own
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        if (listening(apiPort)) return
        cognitoLog.delete()
        val processes = listOf(
            listOf("python3", "${stubs}/api/server.py", "--port", apiPort),
            listOf("python3", "${stubs}/cognito/server.py", "--port", cognitoPort,
                "--users", "${stubs}/api/data.json", "--log", cognitoLog.path)
        ).map { ProcessBuilder(it).inheritIO().start() }
        Runtime.getRuntime().addShutdownHook(Thread { processes.forEach { it.destroy() } })
        for (port in listOf(apiPort, cognitoPort)) {
            val until = System.currentTimeMillis() + 15000
            while (!listening(port)) {
                check(System.currentTimeMillis() < until) { "stub server on $port did not start" }
                Thread.sleep(100)
            }
        }
    }

    /**
     * Retrofit hands its answers to the main looper, as on a phone, only when it finds the Dalvik VM
     * while its Platform class loads; the JVM's own name would leave them on OkHttp's threads.
     */
    private fun retrofitAnswersOnMainLooper() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform") } finally { System.setProperty("java.vm.name", vm) }
    }

    private fun listening(port: String) =
        try { Socket("localhost", port.toInt()).close(); true } catch (e: Exception) { false }
}
